package app.render;

/**
 * The loaded models, dropped by the reset.
 */
public final class ModelStore {
   public static Object entries;
}
