package app.render;

/**
 * A cache the reset clears, and the archive cache it drops.
 */
public final class Shared {
   public static NodeCache cache = new NodeCache(64, 0);
   public static Object archiveCache;
   public static int baseY;
}
