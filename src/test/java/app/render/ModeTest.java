package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Map;

import org.junit.Test;

public class ModeTest {

	static byte[] npc(String name, int size, int... morphs) {
		PacketBuffer out = new PacketBuffer(new byte[64]);
		out.writeByte(2);
		out.writeByte(0);
		out.writeCString(name);
		out.writeByte(12);
		out.writeByte(size);
		out.writeByte(30);
		out.writeByte(0);
		out.writeCString("Hidden");
		out.writeByte(31);
		out.writeByte(0);
		out.writeCString("Talk-to");
		if (morphs.length > 0) {
			out.writeByte(106);
			out.writeShortOrderA(4);
			out.writeShortOrderA(65535);
			out.writeByte(morphs.length - 1);
			for (int morph : morphs) {
				out.writeShortOrderA(morph);
			}
		}
		out.writeByte(0);
		return LocLoaderTest.bytes(out);
	}

	@Test
	public void npcDecodedAndMorphedByVarbit() {
		ObjectDefinition.smallCache.clear();
		ItemDefinition.cache.clear();
		ObjectDefinition.sharedCache = LocLoaderTest.archive(LocLoaderTest.group(9,
				3, npc("Guard", 2, 10, 65535), 10, npc("Captain", 1)));
		ItemDefinition.archive = LocLoaderTest.archive(LocLoaderTest.group(14, 4, new byte[] {1, 0, 20, 4, 7, 0}));

		ObjectDefinition guard = Mode.loadDefinition(3);
		assertEquals("Guard", guard.name);
		assertEquals(2, guard.size);
		assertArrayEquals(new String[] {null, "Talk-to", null, null, null}, guard.actions);
		assertEquals(-1, guard.transformVarp);
		assertArrayEquals(new int[] {10, -1, -1}, guard.transforms);
		assertSame(guard, Mode.loadDefinition(3));

		BitMasks.buf2[20] = 0;
		assertEquals("Captain", guard.resolveTarget().name);
		DataType.setVarbit(4, 1);
		assertEquals(16, BitMasks.buf2[20]);
		assertNull(guard.resolveTarget());
		DataType.setVarbit(4, 5);
		assertNull(guard.resolveTarget());
		assertEquals("null", Mode.loadDefinition(77).name);
	}
}
