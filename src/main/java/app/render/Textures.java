package app.render;

/**
 * The decoded textures, dropped by the reset.
 */
public final class Textures {
   public static Object cache;
}
