package app.render;

/**
 * Holder of a shared counter that the session reset (SpriteBank.resetState) sets back to 0.
 */
public final class Ranges {
   public static final class ArrayCache {
      public static int refCount;
   }
}
