package app.render;

/**
 * The store's cache the reset drops.
 */
public final class StorageConfig {
   public static Object cache;
}
