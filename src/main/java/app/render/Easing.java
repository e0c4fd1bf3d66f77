package app.render;

/**
 * Easing curves for view transitions.
 */
public final class Easing {

   public static final class Interpolator {
      /**
       * Linear interpolation from start to end at fraction (0 gives start, 1 gives end).
       */
      public static float interpolate(float start, float end, float fraction) {
         return start + (end - start) * fraction;
      }
   }
}
