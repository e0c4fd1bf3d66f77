package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CanvasTest {

	@Test
	public void linesRunBetweenTheirEndsInsideTheClip() {
		PixelGrid grid = new PixelGrid(8, 8, null, false);
		int[] px = grid.pixels;
		Canvas.drawLine(0, 5, 5, 0, 7);
		for (int i = 0; i <= 5; i++) {
			assertEquals(7, px[i + (5 - i) * 8]);
		}
		Canvas.drawLine(7, 7, 6, 1, 9);
		assertEquals(9, px[7 + 7 * 8]);
		assertEquals(9, px[6 + 1 * 8]);
		assertEquals(0, px[6 + 0 * 8]);
		Canvas.setClip(1, 1, 7, 7);
		Canvas.drawLine(0, 2, 7, 2, 3);
		assertEquals(0, px[2 * 8]);
		assertEquals(3, px[1 + 2 * 8]);
		assertEquals(3, px[6 + 2 * 8]);
		assertEquals(0, px[7 + 2 * 8]);
	}

	@Test
	public void alphaFillsWeighTheColourOutOf256() {
		PixelGrid grid = new PixelGrid(4, 4, null, false);
		int[] px = grid.pixels;
		Canvas.fillRect(0, 0, 4, 4, 0x0000ff);
		Canvas.fillRectAlpha(0, 0, 2, 4, 0xff0000, 64);
		assertEquals(0x3f00bf, px[0]);
		assertEquals(0x0000ff, px[2]);
		Canvas.drawHLineAlpha(0, 3, 4, 0xffffff, 256);
		assertEquals(0xffffff, px[3 + 3 * 4]);
		assertEquals(0x3f00bf, px[3 * 4 - 4]);
	}
}
