/*
 * Packs hue, saturation and lightness into one int colour code.
 */
package app.render;

import java.util.HashMap;

public abstract class ShadeMath {

    public static GameVariant font;
    public static String lastName;
    public static int lastSize;
    public static final HashMap lookup = new HashMap();

    public static final NodeHashTable spriteCache = new NodeHashTable(1024);
    public static final NodeList nodePool = new NodeList();
    public static int poolCount = 0;

    /**
     * Saturation is halved once for each lightness threshold passed: 179, 192, 217 and 243.
     */
    public static final int shade(int hue, int saturation, int lightness) {
        if (lightness > 179) {
            saturation /= 2;
        }

        if (lightness > 192) {
            saturation /= 2;
        }

        if (lightness > 217) {
            saturation /= 2;
        }

        if (lightness > 243) {
            saturation /= 2;
        }

        // Example: hue 128, saturation 255 and lightness 200 halve saturation twice to 63, giving
        // (32 << 10) + (1 << 7) + 100 = 32996.
        int packed = (hue / 4 << 10) + (saturation / 32 << 7);
        packed += lightness / 2;

        return packed;
    }
}
