package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class MapTileRendererTest {

	static void dominant(int argb, int shift) {
		String at = Integer.toHexString(argb);
		for (int s = 0; s < 24; s += 8) {
			assertTrue(at, s == shift ? (argb >> s & 255) > 0xa0 : (argb >> s & 255) < 0x60);
		}
	}

	// A whole-region area of two layers: tile (0, 0) overlay 1 over ground 1, (1, 0) ground 1
	// under a shaped overlay 1 on layer 1, (3, 0) ground 1 alone; the rest empty.
	static SocketConnection area() {
		ByteReader fields = new ByteReader(16);
		fields.writeByte(0);
		fields.writeByte(0);
		fields.writeByte(2);
		for (int v : new int[] {50, 50, 50, 50}) {
			fields.writeShortOrderA(v);
		}
		fields.writeShortOrderA(0);
		fields.writeShortOrderA(0);
		SocketConnection area = new SocketConnection();
		area.readFields(new ByteReader(fields.buffer));

		ByteReader data = new ByteReader(3 + 64 * 64 + 32);
		data.writeByte(0);
		data.writeByte(50);
		data.writeByte(50);
		data.writeByte(3);
		data.writeShortOrderA(2);
		data.writeShortOrderA(1);
		for (int ty = 1; ty < 64; ty++) {
			data.writeByte(0);
		}
		data.writeByte(2);
		data.writeShortOrderA(1);
		data.writeByte(2);
		data.writeShortOrderA(0);
		data.writeShortOrderA(2);
		data.writeByte(1 << 2);
		for (int i = 64 + 1; i < 3 * 64; i++) {
			data.writeByte(0);
		}
		data.writeByte(1);
		data.writeShortOrderA(1);
		for (int i = 3 * 64 + 1; i < 64 * 64; i++) {
			data.writeByte(0);
		}
		area.decodeData(new ByteReader(data.buffer));
		return area;
	}

	@Test
	public void areaTilesPaintGroundOverlaysAndShapes() {
		RasterTables.buildHuePalette(1.0);
		ClientHelper red = new ClientHelper();
		red.decode(new ByteReader(new byte[] {1, (byte) 0xff, 0, 0, 0}));
		ClientHelper.definitionCache.put(red, 1L);
		MapTileRenderer tile = new MapTileRenderer(50, 50, 0x203040, new HashMap());
		tile.tileSize = 2;
		tile.owner = area();
		MaskBlitter masks = new MaskBlitter();
		masks.width = 2;
		masks.masks = new byte[8][4][];
		masks.masks[0][0] = new byte[] {-1, 0, 0, 0};
		int[] ground = new int[64 * 64];
		ground[1] = 0xff00ff00;
		ground[3] = 0xff0000ff;

		Raster image = new Raster(128, 128);
		RasterTables.bindTarget(image.pixels, 128, 128, null);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				tile.drawGroundTile(x, y, tile.owner, masks, new IntHashTable(ground, 1));
				tile.drawUnderlays(x, y, tile.owner, masks);
			}
		}
		int[] px = image.pixels;
		int bottom = 126 * 128;
		dominant(px[bottom], 16);
		assertEquals(0xff, px[bottom] >>> 24);
		dominant(px[bottom + 1 + 128], 16);
		assertEquals(0xff203040, px[bottom - 128]);
		dominant(px[bottom + 2], 16);
		dominant(px[bottom + 3], 8);
		dominant(px[bottom + 2 + 128], 8);
		assertEquals(0xff203040, px[bottom + 4]);
		assertEquals(0xff0000ff, px[bottom + 6]);
		assertEquals(0xff203040, px[bottom + 8]);
		ClientHelper.definitionCache.clear();
	}
}
