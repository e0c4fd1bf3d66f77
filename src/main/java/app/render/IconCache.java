package app.render;

/**
 * The cached icons, dropped by the reset.
 */
public final class IconCache {
   public static Object entries;
}
