package app.render;

/**
 * A cache file request or a small keyed entry. A request sits in a lookup table by key and in
 * the loader's request queue at once, so it is a LinkedNode.
 */
public final class CacheEntry extends LinkedNode {

    public static Font defaultFont;
    public static byte[][][] shadowPlanes;
    public static byte[][][] overlayRotations;
    public static byte[][][] tileRotations;

    public DownloadChunk chunk;
    public int priority;
    /** Bytes the response carries beyond the file, taken off the buffer length for progress. */
    public byte kind;

    public int value;
    public int tag;
    public int size;

    public CacheEntry() {
    }

    public CacheEntry(int key, int value, int tag, int size) {
        this.key = key;
        this.value = value;
        this.tag = tag;
        this.size = size;
    }
}
