package app.render;

/**
 * The loaded icon and font sprites, dropped by the reset.
 */
public final class Sprites {
   public static Object icons;
   public static Object fonts;
}
