package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class MapRegion2Test {

	// An area over map squares (10..11, 20): square (10, 20) drawn whole, square (11, 20) from
	// chunk (2, 3); one flagged and one plain map element; with a texture, its overview image.
	static DownloadChunk worldMap(byte[]... texture) {
		ByteReader details = new ByteReader(64);
		details.writeByte('m');
		details.writeByte(0);
		details.writeBytes(5, "main\0".getBytes());
		details.writeIntBigEndian(3205 << 14 | 3210);
		details.writeIntBigEndian(-1);
		details.writeByte(0);
		details.writeByte(1);
		details.writeByte(0);
		details.writeByte(2);
		for (int square = 10; square <= 11; square++) {
			details.writeByte(1);
			details.writeByte(0);
			details.writeByte(1);
			for (int v : new int[] {40 + square, 50, square, 20}) {
				details.writeShortOrderA(v);
			}
		}
		ByteReader lists = new ByteReader(64);
		lists.writeShortOrderA(1);
		lists.writeByte(0);
		lists.writeByte(0);
		lists.writeByte(1);
		for (int v : new int[] {50, 50, 10, 20}) {
			lists.writeShortOrderA(v);
		}
		lists.writeShortOrderA(0);
		lists.writeShortOrderA(0);
		lists.writeShortOrderA(1);
		lists.writeByte(1);
		lists.writeByte(0);
		lists.writeByte(1);
		lists.writeShortOrderA(51);
		lists.writeShortOrderA(50);
		lists.writeByte(0);
		lists.writeByte(0);
		lists.writeShortOrderA(11);
		lists.writeShortOrderA(20);
		lists.writeByte(2);
		lists.writeByte(3);
		lists.writeShortOrderA(0);
		lists.writeShortOrderA(0);
		lists.writeShortOrderA(2);
		for (int flag = 0; flag < 2; flag++) {
			lists.writeShortOrderA(7);
			lists.writeIntBigEndian(650 << 14 | 1290);
			lists.writeByte(flag);
		}
		if (texture.length > 0) {
			return GfxTestData.store(new String[] {"details", "compositemap", "compositetexture"}, new String[][] {{"main"}, {"main"}, {"main"}},
					new byte[][] {details.buffer}, new byte[][] {lists.buffer}, texture);
		}
		return GfxTestData.store(new String[] {"details", "compositemap"}, new String[][] {{"main"}, {"main"}},
				new byte[][] {details.buffer}, new byte[][] {lists.buffer});
	}

	@Test
	public void areaLoadsIntoAGridOfSquaresWithTheirAreasAndChunks() {
		DownloadChunk archive = worldMap();
		MapRegion2 region = new MapRegion2(new ModelSprite[0], new HashMap(), archive, null);
		region.load(archive, "main", false, false);
		assertTrue(region.loaded);
		assertArrayEquals(new int[] {640, 1280, 128, 64}, new int[] {region.offsetX, region.offsetY, region.widthPx, region.heightPx});
		assertEquals(2, region.tiles.length);
		assertEquals(1, region.tiles[0].length);
		MapTileRenderer whole = region.tiles[0][0];
		assertSame(region.decoder.decorations.iterator().next(), whole.owner);
		assertEquals(0, whole.pendingSprites.size());
		MapTileRenderer chunked = region.tiles[1][0];
		assertNull(chunked.owner);
		assertEquals(1, chunked.pendingSprites.size());
		assertEquals(2, ((RegionKey) chunked.pendingSprites.getFirst()).tileX);
		assertEquals(1, region.decoder.pendingEntries.size());
		assertNull(archive.groupData[0]);

		Widget2 range = region.computeRange(-100, 0, 10, 10);
		assertArrayEquals(new int[] {0, 1, 0, 1}, new int[] {range.width, range.x, range.height, range.y});
		range = region.computeRange(60, 0, 500, 10);
		assertArrayEquals(new int[] {0, 2}, new int[] {range.width, range.x});
	}
}
