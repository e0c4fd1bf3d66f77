package app.render;

/**
 * Holds the title screen flames.
 */
public final class ClientRuntime {

   /**
    * Palettes and noise of the title screen flames; the noise is blurred through blurBuffer.
    */
   public static final class FlameEffect {
      public final int sides;
      public int[] redPalette;
      public int[] greenPalette;
      public int[] bluePalette;
      public int[] noise;
      public int[] blurBuffer;

      public FlameEffect(int sides) {
         this.sides = sides;
      }
   }
}
