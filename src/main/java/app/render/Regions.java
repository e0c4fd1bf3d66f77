package app.render;

/**
 * The loaded map region data, dropped by the reset.
 */
public final class Regions {
   public static Object data;
}
