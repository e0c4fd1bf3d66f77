/*
 * Converts CIE XYZ colour values to packed Android RGB ints, composites two ARGB colours with the
 * source-over alpha rule, and replaces a colour's alpha byte. All methods are pure static
 * functions. blendColors computes the result alpha once and passes it to blendChannel for each of
 * red, green and blue, and blendChannel uses ViewHelper.scaleOffset for its weighted sum.
 */
package app.ui;

import android.graphics.Color;

/**
 * Abstract with only static members, so it is used without instances.
 */
public abstract class ColorMath {

   public static final ThreadLocal threadLocalHolder = new ThreadLocal<>();

   public static int xyzToRgb(double x, double y, double z) {
      // Applies the standard XYZ-to-linear-sRGB matrix; dividing by 100 brings inputs given on a
      // 0..100 scale to a 0..1 scale.
      double red = (3.2406D * x + -1.5372D * y + -0.4986D * z) / (double)100;
      double green = (-0.9689D * x + 1.8758D * y + 0.0415D * z) / (double)100;
      double blue = (0.0557D * x + -0.204D * y + 1.057D * z) / (double)100;
      // sRGB transfer curve: values above the 0.0031308 knee get 1.055·v^(1/2.4) − 0.055, and
      // smaller ones get the linear 12.92 slope. The same rule is repeated for green and blue.
      if (red > 0.0031308D) {
         red = 1.055D * Math.pow(red, 0.41666666666666669D) - 0.055D;
      } else {
         red *= 12.92D;
      }

      if (green > 0.0031308D) {
         green = 1.055D * Math.pow(green, 0.41666666666666669D) - 0.055D;
      } else {
         green *= 12.92D;
      }

      if (blue > 0.0031308D) {
         blue = 1.055D * Math.pow(blue, 0.41666666666666669D) - 0.055D;
      } else {
         blue *= 12.92D;
      }

      // Out-of-gamut results are clamped after rounding, so a negative channel becomes 0 and
      // anything above 1.0 becomes 255; for example, 1.02 rounds to 260 and clamps to 255.
      int redValue = (int)Math.round(red * (double)255);
      if (redValue < 0) {
         redValue = 0;
      } else {
         redValue = Math.min(redValue, 255);
      }

      int greenValue = (int)Math.round(green * (double)255);
      if (greenValue < 0) {
         greenValue = 0;
      } else {
         greenValue = Math.min(greenValue, 255);
      }

      int blueValue = (int)Math.round(blue * (double)255);
      if (blueValue < 0) {
         blueValue = 0;
      } else {
         blueValue = Math.min(blueValue, 255);
      }

      return Color.rgb(redValue, greenValue, blueValue);
   }

   public static int blendColors(int foreground, int background) {
      int backgroundAlpha = Color.alpha(background);
      int foregroundAlpha = Color.alpha(foreground);
      // Result alpha combines both alphas: foreground alpha 128 over an opaque background gives
      // 255 − 127·0/255 = 255, and two alphas of 0 give 0.
      int alpha = 255 - (255 - foregroundAlpha) * (255 - backgroundAlpha) / 255;
      return Color.argb(alpha, blendChannel(Color.red(foreground), foregroundAlpha, Color.red(background), backgroundAlpha, alpha), blendChannel(Color.green(foreground), foregroundAlpha, Color.green(background), backgroundAlpha, alpha), blendChannel(Color.blue(foreground), foregroundAlpha, Color.blue(background), backgroundAlpha, alpha));
   }

   /**
    * Computes (fc·255·fa + bc·ba·(255 − fa)) / (alpha·255) with integer division, so the
    * background is weighted by what the foreground leaves uncovered. Example: red 255 at alpha 128
    * over opaque red 0 gives 255·255·128 / (255·255) = 128. A zero alpha returns 0, which avoids
    * dividing by zero.
    */
   public static int blendChannel(int foregroundChannel, int foregroundAlpha, int backgroundChannel, int backgroundAlpha, int alpha) {
      return alpha == 0
         ? 0
         :
         ViewHelper.scaleOffset(255, foregroundAlpha, backgroundChannel * backgroundAlpha, foregroundChannel * 255 * foregroundAlpha)
            / (alpha * 255);
   }

   /**
    * Keeps the low 24 colour bits and puts alpha in the top byte; alpha 128 yields a negative int
    * because bit 31 is set. Values outside 0..255 throw rather than spill into other bits.
    */
   public static int withAlpha(int color, int alpha) {
      if (alpha >= 0 && alpha <= 255) {
         color = color & 16777215 | alpha << 24;
         return color;
      } else {
         throw new IllegalArgumentException("alpha must be between 0 and 255.");
      }
   }
}
