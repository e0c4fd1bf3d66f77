package app.render;

/**
 * Holds only static sprite arrays, a counter and a shared node cache.
 */
public final class WorldSelectState extends LinkedNode {
   public int index;
   public static ModelSprite[] starSprites;
   public static Raster[] backSprites;
   // The click crosses: 0-3 yellow (walk), 4-7 red (action), one per animation step.
   public static Raster[] crossSprites;
   public static int count;
   public static final NodeCache cache = new NodeCache(64, 0);
   public static DownloadChunk sprite;
}
