package app.render;

/**
 * The cache files on disk and a cache the reset clears.
 */
public final class Shared {
   public static DataFile dataFile;
   public static DataFile indexFile;
   public static FileStore fileStore;
   public static NodeCache cache = new NodeCache(64, 0);
   public static Object archiveCache;
   public static int baseY;
}
