package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaskBlitterTest {

	static MaskBlitter blitter() {
		MaskBlitter blitter = new MaskBlitter();
		blitter.width = 2;
		blitter.masks = new byte[8][4][];
		for (int shape = 0; shape < 8; shape++) {
			for (int rotation = 0; rotation < 4; rotation++) {
				blitter.masks[shape][rotation] = new byte[4];
			}
		}
		blitter.masks[0][1] = new byte[] {-1, 0, 0, 0};
		blitter.masks[7][3] = new byte[] {0, 0, 0, -1};
		return blitter;
	}

	@Test
	public void tiledShapeMaskStaysAnchoredWhenClippedAndBlendsByAlpha() {
		PixelGrid grid = new PixelGrid(6, 4, null, false);
		int[] px = grid.pixels;
		Canvas.fillRect(0, 0, 6, 4, 0x0000ff);
		MaskBlitter blitter = blitter();
		int bg = 0xff000000;
		int fg = 0xff00ff00;

		blitter.drawMasked(-1, 0, bg, fg, 4, 4, 9, 0);
		assertEquals(bg, px[0]);
		assertEquals(fg, px[1]);
		assertEquals(bg, px[2]);
		assertEquals(0x0000ff, px[3]);
		assertEquals(bg, px[1 + 6]);
		assertEquals(fg, px[1 + 2 * 6]);

		blitter.drawMasked(4, 0, bg, fg, 2, 2, 11, 0);
		assertEquals(bg, px[4]);
		assertEquals(fg, px[5 + 6]);

		blitter.drawMasked(4, 2, bg, fg, 2, 2, 0, 0);
		assertEquals(0x0000ff, px[4 + 2 * 6]);

		blitter.drawMasked(4, 2, 0x00000000, 0x80ff0000, 2, 2, 11, 0);
		assertEquals(0x7f007e, px[5 + 3 * 6]);

		// taller than the canvas from above it: clipped at the last row, not drawn past it
		blitter.drawMasked(0, -1, bg, fg, 2, 8, 9, 0);
		assertEquals(fg, px[3 * 6]);
	}
}
