/*
 * Holds vertex and colour index arrays with a shared static archive and cache.
 */
package app.render;

public final class DataArchive extends LinkNode {

    public static ConfigDefinition archive;
    public int[] vertexIndices;
    public int[] colorIndices;
    public static NodeCache cache = new NodeCache(32, 1);

}
