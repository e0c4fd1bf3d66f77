package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PixelGridTest {

	static Font font() {
		int[][] frames = new int[256][4];
		byte[][] pixels = new byte[256][0];
		frames['A'] = new int[] {0, 1, 2, 3};
		pixels['A'] = new byte[] {1, 1, 1, 1, 1, 1};
		TileOverlay.decodeArchive(GfxTestData.spritePack(2, 4, new int[] {0, 0xffffff}, frames, pixels));
		byte[] metrics = new byte[257];
		metrics['A'] = 3;
		metrics[256] = 4;
		return WorldMapArea.decode(metrics);
	}

	@Test
	public void fillClipSpriteAndTextLandInTheFrame() {
		PixelGrid grid = new PixelGrid(16, 12, null, false);
		int[] px = grid.pixels;
		Canvas.fillRect(0, 0, 16, 12, 0x102030);
		Canvas.setClip(2, 1, 12, 11);
		Canvas.fillRect(0, 0, 16, 2, 0x0000ff);
		assertEquals(0x102030, px[1 + 16]);
		assertEquals(0x0000ff, px[2 + 16]);
		assertEquals(0x102030, px[12 + 16]);
		assertEquals(0x102030, px[2]);

		byte[] pack = GfxTestData.spritePack(3, 2, new int[] {0, 0xff0000, 0x00ff00},
				new int[][] {{1, 0, 2, 2}}, new byte[][] {{1, 0, 2, 1}});
		Raster sprite = RecordTable.loadFromArchive(0, GfxTestData.archive(new byte[][] {pack}));
		sprite.draw(3, 2);
		assertEquals(0xff0000, px[4 + 2 * 16]);
		assertEquals(0x102030, px[5 + 2 * 16]);
		assertEquals(0x00ff00, px[4 + 3 * 16]);
		assertEquals(0xff0000, px[5 + 3 * 16]);
		sprite.draw(10, 4);
		assertEquals(0xff0000, px[11 + 4 * 16]);
		assertEquals(0x102030, px[12 + 4 * 16]);

		Font font = font();
		assertEquals(3, font.maxAscent);
		font.drawString("A<col=00ff00>A", 2, 10, 0xffffff, -1);
		assertEquals(0xffffff, px[2 + 7 * 16]);
		assertEquals(0xffffff, px[3 + 9 * 16]);
		assertEquals(0x102030, px[4 + 7 * 16]);
		assertEquals(0x00ff00, px[5 + 7 * 16]);
		assertEquals(0x102030, px[2 + 6 * 16]);
		assertEquals(0x102030, px[2 + 10 * 16]);
		font.drawString("A", 8, 10, 0xffffff, 0);
		assertEquals(0xffffff, px[9 + 8 * 16]);
		assertEquals(0, px[10 + 10 * 16]);
		assertEquals(0x102030, px[10 + 7 * 16]);
		font.drawString("A", 11, 10, 0xffffff, -1);
		assertEquals(0xffffff, px[11 + 7 * 16]);
		assertEquals(0x102030, px[12 + 7 * 16]);
	}
}
