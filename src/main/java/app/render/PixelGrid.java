/*
 * Owns a packed int pixel array of tileSize by height, plus one spare element, and an optional
 * float array of the same length. It wraps the pixels in image objects stored in renderer.
 * Building a grid also points the global Canvas at its pixels, size and float buffer, so the grid
 * built last is the drawing target. traverse reads renderer as an int[] decoding tree, steered by
 * bits from a FontTableReader.
 */
package app.render;

import app.font.FontTableReader;
import java.util.Hashtable;

public final class PixelGrid {
    public Object renderer;
    public Object sourceImage;
    public Object floatBuffer;
    public int height;
    public int tileSize;
    public int[] pixels;

    public PixelGrid(int tileSize, int height, app.anim.Animation2 sourceImage, boolean withFloatBuffer) {
        this.tileSize = tileSize;
        this.height = height;
        // Width comes from tileSize; for example, 4 by 3 gives 13 elements, one more than the 12
        // pixels.
        final int[] pixels = new int[this.tileSize *this.height+1];
        this.pixels = pixels;
        if (withFloatBuffer) {
            // When no float buffer is requested it stays null, and Canvas.depthBuffer then becomes
            // null too.
            this.floatBuffer = new float[pixels.length];
        }

        a1.h_2 dataBuffer = new a1.h_2(3, pixels.length);
        // The grid's own pixel array goes in as the only bank.
        int[][] banks = new int[][]{this.pixels};
        dataBuffer.f = banks;

        a1.k_2 colorModel = new a1.k_2(32, 16711680, 255, 0);
        a1.p_2 sampleModel = new a1.p_2(colorModel.b_2, this.tileSize, this.height, this.tileSize, colorModel.m);
        O1.b raster = new O1.b(sampleModel, dataBuffer, new V0.e(0, 0));
        new Hashtable<>();

        this.renderer = new app.anim.Animation2(colorModel, raster);
        this.sourceImage = sourceImage;

        // Make this grid the current drawing target.
        final int canvasHeight = this.height;
        final float[] canvasFloats = (float[]) this.floatBuffer;
        final int canvasWidth = this.tileSize;
        Canvas.pixels = this.pixels;
        Canvas.width = canvasWidth;
        Canvas.height = canvasHeight;
        Canvas.depthBuffer = canvasFloats;
        // The clip covers the whole grid.
        Canvas.setClip(0, 0, canvasWidth, canvasHeight);
    }

	/**
	 * Starts at index 0. A non-negative entry is an inner node: a 1 bit jumps to the index stored
	 * there, and a 0 bit steps to the next slot. A negative entry is a leaf, and ~entry is
	 * returned. For example, with entries {2, -4, -1}, bit 1 jumps to 2 and returns ~-1 = 0, while
	 * bit 0 goes to 1 and returns ~-4 = 3.
	 */
	public int traverse(final FontTableReader reader) {
		int index = 0;

		int entry;
		while (true) {
			entry = ((int[]) this.renderer)[index];
			if (entry < 0) {
				break;
			}

			final boolean bit = reader.readBit() != 0;

			if (bit) {
				index = ((int[]) this.renderer)[index];
			} else {
				++index;
			}
		}

		return ~entry;
	}

	public PixelGrid() {
	}
}
