package app.render;

/**
 * The load task under way, cancelled by the reset.
 */
public final class Loader {
   public static LoadTask task;
}
