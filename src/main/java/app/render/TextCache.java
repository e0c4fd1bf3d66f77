package app.render;

/**
 * The cached text, dropped by the reset.
 */
public final class TextCache {
   public static Object entries;
}
