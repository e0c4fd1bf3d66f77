package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Model3Test {

	// One triangle facing the camera (-z), corners clockwise with y down.
	static byte[] triangleFile(int colour) {
		ByteReader out = new ByteReader(64);
		out.writeShortOrderA(3);
		out.writeShortOrderA(1);
		out.writeByte(0);
		out.writeByte(0);
		int[][] corners = {{-20, -20, 0}, {20, -20, 0}, {-20, 20, 0}};
		for (int[] c : corners) {
			for (int v : c) {
				out.writeShortOrderA(v);
			}
		}
		out.writeShortOrderA(0);
		out.writeShortOrderA(1);
		out.writeShortOrderA(2);
		out.writeShortOrderA(colour);
		return java.util.Arrays.copyOf(out.buffer, out.position);
	}

	static int[] drawIcon(AnimatedModel model, int yaw) {
		Raster result = new Raster(36, 32);
		RasterTables.bindTarget(result.pixels, 36, 32, null);
		Canvas.clear();
		RasterTables.rebuildRowTable();
		RasterTables.setOrigin(16, 16);
		model.prepare();
		model.draw(yaw, 0, 0, 0, 0, 1000);
		return result.pixels;
	}

	@Test
	public void loadedModelIsLitAndDrawnIntoTheBuffer() {
		RasterTables.buildHuePalette(1.0);
		Archive models = GfxTestData.archive(new byte[][] {triangleFile(64)});
		assertNull(Model3.load(1, models));
		Model3 model = Model3.load(0, models);
		int[] lit = drawIcon(model.light(32, 512, 0, 0, -1), 0);
		assertEquals(RasterTables.colorPalette[64], lit[10 + 10 * 36]);
		assertEquals(0, lit[24 + 24 * 36]);
		assertEquals(0, lit[3 + 3 * 36]);
		int[] dark = drawIcon(model.light(32, 512, 0, 0, 1), 0);
		assertEquals(RasterTables.colorPalette[2], dark[10 + 10 * 36]);
		int[] turned = drawIcon(model.light(32, 512, 0, 0, -1), 1024);
		assertEquals(0, turned[16 + 16 * 36]);
		assertEquals(0, turned[20 + 10 * 36]);
	}
}
