/*
 * Holds per-instance int and object stacks, plus shared static state; executeScriptOp pops its
 * operands through stackPointer.
 */
package app.render;

public final class ScriptState extends LinkedNode {
    public static DownloadChunk scriptArchive;
    public static final NodeCache scratchCache = new NodeCache(64, 0);
    public static int stackPointer = 0;
    public int[][] intStacks;
    public Object[][] objectStacks;
}
