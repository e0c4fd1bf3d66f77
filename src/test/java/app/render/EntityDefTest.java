package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EntityDefTest {

	static byte[] triangle(int colour) {
		PacketBuffer out = new PacketBuffer(new byte[64]);
		out.writeShortOrderA(3);
		out.writeShortOrderA(1);
		out.writeByte(0);
		out.writeByte(0);
		for (int v : new int[] {-20, -20, 0, 20, -20, 0, -20, 20, 0, 0, 1, 2, colour}) {
			out.writeShortOrderA(v);
		}
		return LocLoaderTest.bytes(out);
	}

	@Test
	public void itemModelsAreScaledRecolouredAndCached() {
		EntityDef.baseModelCache.clear();
		EntityDef.modelCache.clear();
		PacketBuffer item = new PacketBuffer(new byte[64]);
		item.writeByte(1);
		item.writeShortOrderA(1234);
		item.writeByte(110);
		item.writeShortOrderA(256);
		item.writeByte(40);
		item.writeByte(1);
		item.writeShortOrderA(64);
		item.writeShortOrderA(99);
		item.writeByte(100);
		item.writeShortOrderA(8);
		item.writeShortOrderA(10);
		item.writeByte(0);
		SpriteSheet.loaderB = LocLoaderTest.archive(LocLoaderTest.group(10, 7, LocLoaderTest.bytes(item),
				8, new byte[] {1, 0x04, (byte) 0xD2, 0}, 9, new byte[] {1, 0x12, 0x34, 0}));
		java.util.Map<Integer, java.util.Map<Integer, byte[]>> models = LocLoaderTest.group(1234, 0, triangle(64));
		EntityDef.modelLoader = LocLoaderTest.archive(models);

		EntityDef def = LocLoader.loadLocType(7);
		Model3 model = def.getModel(1);
		assertArrayEquals(new int[] {-40, 40, -40}, model.vertexX);
		assertArrayEquals(new int[] {-20, -20, 20}, model.vertexY);
		assertEquals(99, model.faceColors[0]);
		assertEquals(64, Model3.load(1234, EntityDef.modelLoader).faceColors[0]);

		AnimatedModel lit = def.getModelCached(1);
		assertTrue(lit.cached);
		assertSame(lit, def.getModelCached(1));
		assertEquals(3, lit.verticesCount);
		assertNull(LocLoader.loadLocType(9).getModel(1));
		assertEquals(64, def.getModel(10).faceColors[0]);
	}
}
