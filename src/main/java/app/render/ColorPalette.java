/*
 * Fills the static FrameSet.indices with 2000 RGB colors from ModelVisibility.hslToRgb each time
 * an instance is built, replacing any earlier table, and allocates two 2048-entry buffers and a
 * placeholder Widget2. Sixteen gradient entries come first, then flat single-color bands.
 */
package app.render;

import java.util.HashMap;

public final class ColorPalette {


    public final HashMap cache = new HashMap();

    public int size;
    public final int[] pixelBuffer;
    public final int[] alphaBuffer;
    public final Widget2 placeholder;

    public ColorPalette() {
        this.placeholder = new Widget2(0, 0, 0, 0);
        this.pixelBuffer = new int[2048];
        this.alphaBuffer = new int[2048];
        this.size = 0;

        FrameSet.indices = new int[2000];
        int hue = 240;
        float i = 0.425F;
        int palette = 0;

        for(int position = 0; position < 16; ++position) {
            // Hue steps from 240 down to 60, and brightness rises from 0.075 at position 0 to
            // about 0.473 at position 15.
            float brightness = (float)position * i / 16.0F + 0.075F;
            int currentHue = ModelVisibility.hslToRgb((float)hue / 360.0F, brightness);
            FrameSet.indices[palette++] = currentHue;
            hue -= 12;
        }

        hue = 48;
        i = 0.5F;

        // each further band is as long as all entries before it
        for(int brightness = palette; brightness < FrameSet.indices.length; ) {
            // The loop variable brightness is the next index to fill, so bands cover 16-31, 32-63
            // and so on up to 1024-1999, clipped at the array end, with hue 48, 40, down to 0.
            int end = brightness * 2;
            int color = ModelVisibility.hslToRgb((float)hue / 360.0F, i);

            for(; brightness < end && brightness < FrameSet.indices.length; ++brightness) {
                FrameSet.indices[brightness] = color;
            }

            hue -= 8;
        }

    }
}
