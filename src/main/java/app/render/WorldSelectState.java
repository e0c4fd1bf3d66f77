package app.render;

/**
 * Holds only static sprite arrays, a counter and a shared node cache.
 */
public final class WorldSelectState extends LinkedNode {
   public int index;
   public static ModelSprite[] starSprites;
   public static Raster[] backSprites;
   public static int count;
   public static final NodeCache cache = new NodeCache(64, 0);
   public static DownloadChunk sprite;
}
