/*
 * Builds two color lookup tables once, when the class loads, and checks login input. rgbTable maps
 * each 15-bit RGB color to a 16-bit packed HSL value: hue in bits 10-15, saturation in bits 7-9
 * and lightness in bits 0-6. paletteRgb maps every such 16-bit value back to 24-bit RGB, so the
 * two tables share one layout. submitLogin checks the shared username and password fields and
 * posts a status message. Only when both are non-empty does it change the mode and game state and
 * start the stopwatch.
 */
package app.render;

public abstract class ColorPalette2 {
    public static ConfigDefinition2 loginState;
    public static final int[] rgbTable = new int[32768];
    public static final int[] paletteRgb;

    static {
        // 15-bit RGB to packed HSL lookup
        for (int color = 0; color < 32768; color++) {
            double saturationByte = 0.0;
            // Each 5-bit channel is scaled to 0..1 by dividing by 31.
            double red = (color >> 10 & 0x1F) / 31.0;
            double green = (color >> 5 & 0x1F) / 31.0;
            double blue = (color & 0x1F) / 31.0;
            double min;
            if (green < red) {
                min = green;
            } else {
                min = red;
            }
            if (blue < min) {
                min = blue;
            }
            double max;
            if (green > red) {
                max = green;
            } else {
                max = red;
            }
            if (blue > max) {
                max = blue;
            }
            double sum = max + min;
            double lightness = sum / 2.0;
            double saturation;
            double hue;
            if (max != min) {
                saturation = lightness < 0.5 ? (max - min) / sum : 0.0;
                if (lightness >= 0.5) {
                    saturation = (max - min) / (2.0 - max - min);
                }
                // Hue comes out in sixths of the circle, from -1 up to 5. It is negative when red
                // is largest and blue exceeds green.
                hue = red == max ? (green - blue) / (max - min)
                        : max == green ? (blue - red) / (max - min) + 2.0
                        : blue == max ? 4.0 + (red - green) / (max - min) : 0.0;
            } else {
                hue = 0.0;
                saturation = 0.0;
            }
            // Hue is mapped to 0..255 and masked, so negative hues wrap: hue -0.5 gives (int)
            // -21.33 = -21, and -21 & 0xFF = 235.
            int hueByte = (int) (hue * 256.0 / 6.0) & 0xFF;
            double scaledSaturation = saturation * 256.0;
            // Scaled saturation is clamped to 0..255, so the 256 of a fully saturated color
            // becomes 255.
            if (!(scaledSaturation < 0.0)) {
                saturationByte = 255.0;
                if (!(scaledSaturation > 255.0)) {
                    saturationByte = scaledSaturation;
                }
            }
            // Each lightness threshold passed halves the saturation again, so a color lighter than
            // 0.95 keeps a sixteenth of it.
            if (lightness > 0.7) {
                saturationByte = Math.floor(saturationByte / 2.0);
            }
            if (lightness > 0.75) {
                saturationByte = Math.floor(saturationByte / 2.0);
            }
            if (lightness > 0.85) {
                saturationByte = Math.floor(saturationByte / 2.0);
            }
            if (lightness > 0.95) {
                saturationByte = Math.floor(saturationByte / 2.0);
            }
            // Capping at 0.995 keeps lightness * 128 at 127, inside the 7 lightness bits; 1.0
            // would give 128 and spill into the saturation bits.
            if (lightness > 0.995) {
                lightness = 0.995;
            }
            // Pure red 0x7C00 gives lightness 0.5, saturation 1, hue 0 and saturationByte 255, so
            // its entry is 64 + ((int) (255 / 32.0) << 7) = 64 + 896 = 960.
            rgbTable[color] = (int) (lightness * 128.0) + ((int) (saturationByte / 32.0 + hueByte / 4 * 8) << 7);
        }
        // packed HSL to 24-bit RGB lookup
        paletteRgb = new int[65536];
        for (int i = 0; i < 65536; ++i) {
            // Adding half a step (1/128 for hue, 1/16 for saturation) decodes each bucket at its
            // centre rather than at its lower edge; lightness gets no offset.
            double hue = (i >> 10 & 0x3F) / 64.0 + 0.0078125;
            double saturation = (i >> 7 & 0x7) / 8.0 + 0.0625;
            double lightness = (i & 0x7F) / 128.0;
            double red = lightness;
            double green;
            double blue;
            if (saturation != 0.0) {
                double q;
                if (lightness < 0.5) {
                    q = (saturation + 1.0) * lightness;
                } else {
                    q = saturation + lightness - saturation * lightness;
                }
                double p = lightness * 2.0 - q;
                // Red, green and blue sample the hue at +1/3, 0 and -1/3 of the circle, each
                // wrapped into 0..1, through the piecewise ramp between p and q.
                double redHue = hue + 0.3333333333333333;
                if (redHue > 1.0) {
                    redHue -= 1.0;
                }
                double blueHue = hue - 0.3333333333333333;
                if (blueHue < 0.0) {
                    blueHue += 1.0;
                }
                if (redHue * 6.0 < 1.0) {
                    red = (q - p) * redHue * 6.0 + p;
                } else if (redHue * 2.0 < 1.0) {
                    red = q;
                } else if (redHue * 3.0 < 2.0) {
                    red = (q - p) * (0.6666666666666666 - redHue) * 6.0 + p;
                } else {
                    red = p;
                }
                if (hue * 6.0 < 1.0) {
                    green = (q - p) * hue * 6.0 + p;
                } else if (hue * 2.0 < 1.0) {
                    green = q;
                } else if (hue * 3.0 < 2.0) {
                    green = (q - p) * (0.6666666666666666 - hue) * 6.0 + p;
                } else {
                    green = p;
                }
                if (blueHue * 6.0 < 1.0) {
                    blue = p + (q - p) * blueHue * 6.0;
                } else if (blueHue * 2.0 < 1.0) {
                    blue = q;
                } else if (3.0 * blueHue < 2.0) {
                    blue = (0.6666666666666666 - blueHue) * (q - p) * 6.0 + p;
                } else {
                    blue = p;
                }
            } else {
                green = red;
                blue = green;
            }
            // Each channel is raised to the power of about 0.95, scaled by 256 and packed as red
            // << 16 | green << 8 | blue.
            final double pow = Math.pow(red, 0.949999988079071);
            final double pow2 = Math.pow(green, 0.949999988079071);
            paletteRgb[i] = 0xFFFFFF & (int) (Math.pow(blue, 0.949999988079071) * 256.0) + ((int) (pow2 * 256.0) << 8)
                    + ((int) (pow * 256.0) << 16);
        }
    }

    public static void submitLogin() {
        // The trimmed name is written back to the shared field, so the spaces are removed there
        // too; the password is not trimmed.
        CacheDirectory.username = CacheDirectory.username.trim();
        if (CacheDirectory.username.length() == 0) {
            AsyncModelLoader.setVersionLabels("", "Please enter your email address.", "");
            return;
        }
        if (CacheDirectory.password.length() == 0) {
            AsyncModelLoader.setVersionLabels("", "Please enter your password.", "");
            return;
        }
        // Reached only when both fields are non-empty. Each empty case shows its own prompt and
        // returns before any state changes.
        AsyncModelLoader.setVersionLabels("", "Connecting to server...", "");
        Mode.updateMode(false);
        MapZone2.setGameState(20);
        GameClient.stopwatch.start();
    }
}
