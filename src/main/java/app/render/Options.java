package app.render;

/**
 * The client's options; loaded is set once the reset has rebuilt the store.
 */
public final class Options {
   public static final Options instance = new Options();
   public boolean loaded;
}
