package app.render;

/**
 * The open right-click menu's left (menuX) and top (lastVersion) edges.
 */
public final class ArrayCache {
   public static int menuX;
   public static int lastVersion;
}
