package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RasterTablesTest {

	@Test
	public void paletteAndGammaTables() {
		RasterTables.buildHuePalette(1.0);
		assertEquals(1, RasterTables.colorPalette[0]);
		assertEquals(0x887878, RasterTables.colorPalette[64]);
		assertEquals(0xb5b5b5, RasterTables.applyGamma(0x808080, 0.5));
		RasterTables.buildHuePalette(0.5);
		assertEquals(RasterTables.applyGamma(0x887878, 0.5), RasterTables.colorPalette[64]);
		assertEquals(65536, RasterTables.sinTable[512], 2);
		assertEquals(-65536, RasterTables.cosTable[1024], 2);
		assertEquals(10922, RasterTables.reciprocalTable[3]);
	}

	@Test
	public void flatTrianglesFillInsideTheirEdgesAndTheDepthTestKeepsTheNearest() {
		RasterTables.buildHuePalette(1.0);
		int[] px = new int[20 * 20];
		RasterTables.bindTarget(px, 20, 20, null);
		Canvas.setClip(0, 2, 20, 20);
		RasterTables.rebuildRowTable();
		RasterTables.drawFlatTriangle(2, 0, 17, 0, 2, 15, 100, 100, 100, 64, 64, 64);
		assertEquals(RasterTables.colorPalette[64], px[4 + 4 * 20]);
		assertEquals(RasterTables.colorPalette[64], px[2 + 2 * 20]);
		assertEquals(0, px[16 + 14 * 20]);
		assertEquals(0, px[4 + 18 * 20]);
		RasterTables.drawFlatTriangle(2, 0, 17, 0, 2, 15, 100, 100, 100, 10, 10, 120);
		assertEquals(RasterTables.colorPalette[10], px[2 + 2 * 20]);
		assertEquals(RasterTables.colorPalette[120], px[2 + 17 * 20]);

		RasterTables.activeRasterizer = RasterTables.fixedRasterizer;
		try {
			RasterTables.bindTarget(px, 20, 20, new float[20 * 20]);
			RasterTables.rebuildRowTable();
			RasterTables.drawFlatTriangle(0, 0, 19, 0, 0, 19, 100, 100, 100, 30, 30, 30);
			RasterTables.drawFlatTriangle(0, 0, 19, 0, 0, 19, 500, 500, 500, 40, 40, 40);
			assertEquals(RasterTables.colorPalette[30], px[3 + 3 * 20]);
			RasterTables.drawFlatTriangle(0, 0, 19, 0, 0, 19, 60, 60, 60, 50, 50, 50);
			assertEquals(RasterTables.colorPalette[50], px[3 + 3 * 20]);
		} finally {
			RasterTables.activeRasterizer = RasterTables.softRasterizer;
		}
	}

	@Test
	public void texturedTrianglesSampleTheBankOrFallBackToItsAverageColour() {
		RasterTables.buildHuePalette(1.0);
		RasterContext context = RasterTables.defaultContext;
		SpriteBank saved = context.spriteBank;
		context.spriteBank = SpriteBankTest.bank(1.0);
		try {
			int[] px = new int[64 * 64];
			RasterTables.bindTarget(px, 64, 64, null);
			RasterTables.rebuildRowTable();
			RasterTables.drawTexturedTriangle(0, 0, 63, 0, 0, 63, 100, 100, 100, 0, 0, 63, 0, 0, 63, 64, 64, 64, 0, 64, 0, 0);
			assertEquals(0x7f4020, px[10]);
			assertEquals(0x102030, px[10 + 5 * 64]);
			RasterTables.drawTexturedTriangle(0, 0, 63, 0, 0, 63, 100, 100, 100, 0, 0, 63, 0, 0, 63, 32, 32, 32, 0, 64, 0, 0);
			assertEquals(0x081018, px[10 + 5 * 64]);
			RasterTables.drawTexturedTriangle(0, 0, 63, 0, 0, 63, 100, 100, 100, 0, 0, 63, 0, 0, 63, 40, 40, 40, 1, 64, 0, 0);
			assertEquals(RasterTables.colorPalette[901 & ~127 | 40], px[10 + 5 * 64]);
		} finally {
			context.spriteBank = saved;
		}
	}
}
