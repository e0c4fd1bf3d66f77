/*
 * Plain mutable state with no behaviour: byte buffers, int tables, positions and bit-reading
 * counters that other code reads and writes directly. Only sharedTable is static and therefore
 * shared by every instance; all other fields belong to a single instance.
 */
package app.render;

public final class RenderState {
    public int offset;
    public int stack[];
    public int levels[];
    public int depth;
    public boolean visible[];
    public boolean enabled[];
    public int indices[];
    public byte footer[];
    public byte buffer[];
    public int position;
    public byte bitmap[];
    public int length;
    public byte data[];
    public byte mask[];
    public byte header[];
    public byte chunks[][];
    public int tableA[][];
    public int tableB[][];
    public int tableC[][];
    public int order[];
    public int count;
    public int mark;
    public int capacity;
    public int limit;
    public int revision;
    public byte flag;
    public static int sharedTable[];
    public byte input[];
    public int inputPos;
    public byte output[];
    public int outputPos;
    public int outputLength;
    public int bitBuffer;
    public int bitCount;
}
