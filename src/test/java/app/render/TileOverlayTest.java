package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TileOverlayTest {

	@Test
	public void decodesColumnMajorFramesAndKeepsBlackOpaque() {
		byte[] pack = GfxTestData.spritePack(4, 3, new int[] {0, 0x000000, 0x123456},
				new int[][] {{1, 2, 2, 3}, {0, 0, 1, 1}}, new byte[][] {{1, 2, 0, 0, 2, 1}, {2}});
		pack[0] = 1;
		TileOverlay.decodeArchive(pack);
		assertEquals(2, CacheFileNames.spriteCount);
		assertEquals(4, CacheFileNames.maxWidth);
		assertEquals(3, ErrorReporter.maxHeight);
		assertArrayEquals(new int[] {1, 0}, CacheFileNames.xOffsets);
		assertArrayEquals(new int[] {2, 0}, CacheFileNames.yOffsets);
		assertArrayEquals(new int[] {2, 1}, CacheFileNames.widths);
		assertArrayEquals(new int[] {3, 1}, MidiUtil.scratch);
		assertArrayEquals(new int[] {0, 1, 0x123456}, CacheFileNames.palette);
		assertArrayEquals(new byte[] {1, 0, 2, 2, 0, 1}, CacheFiles.spritePixels[0]);
		assertArrayEquals(new byte[] {2}, CacheFiles.spritePixels[1]);
	}
}
