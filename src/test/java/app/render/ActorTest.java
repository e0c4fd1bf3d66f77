package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ActorTest {

	private int[][] flags() {
		return (int[][]) GameClient.collisionMaps[0].data;
	}

	@After
	public void clearFlags() {
		for (int[] column : flags()) {
			java.util.Arrays.fill(column, 0);
		}
	}

	@Test
	public void fastMoveFindsPathAroundBlockedTiles() {
		Actor actor = new Actor();
		actor.teleport(20, 20);
		actor.moveTo(24, 20, MoveMode.FAST);
		assertEquals(1, actor.scriptStackTop);
		assertEquals(24, actor.scriptIntStack[0]);

		for (int y = 17; y <= 23; y++) {
			flags()[22][y] = 0x100;
		}
		actor.teleport(20, 20);
		actor.moveTo(24, 20, MoveMode.FAST);
		assertTrue(actor.scriptStackTop >= 3);
		assertEquals(24, actor.scriptIntStack[0]);
		assertEquals(20, actor.scriptIntSlots[0]);
		for (int step = 1; step < actor.scriptStackTop; step++) {
			int x = actor.scriptIntStack[step];
			int y = actor.scriptIntSlots[step];
			assertEquals(0, flags()[x][y]);
			assertTrue(y >= 24 || y <= 16 || x != 22);
			assertEquals(MoveMode.FAST, actor.scriptObjectStack[step]);
		}

		actor.teleport(20, 20);
		actor.moveTo(24, 20, MoveMode.NORMAL);
		assertEquals(1, actor.scriptStackTop);
		actor.moveTo(200, 20, MoveMode.FAST);
		assertEquals(0, actor.scriptStackTop);
		assertEquals(200 * 128 + 64, actor.lastMouseX);
	}

	static PacketBuffer appearance() {
		PacketBuffer out = new PacketBuffer(new byte[256]);
		out.writeByte(1);
		out.writeByte(-1);
		out.writeByte(-1);
		for (int slot = 0; slot < 12; slot++) {
			if (slot == 4) {
				out.writeShortOrderA(300);
			} else {
				out.writeByte(0);
			}
		}
		for (int part = 0; part < 5; part++) {
			out.writeByte(part == 2 ? 9 : part);
		}
		for (int i = 0; i < 7; i++) {
			out.writeShortOrderA(i == 0 ? 65535 : 800 + i);
		}
		out.writeCString("Bob");
		out.writeByte(3);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeShortOrderA(0);
		out.writeByte(1);
		out.writeShortOrderA(0);
		out.writeCString("a");
		out.writeCString("b");
		out.writeCString("c");
		out.writeByte(0);

		return out;
	}

	@Test
	public void appearanceDecodedIntoModel() {
		PacketBuffer out = appearance();
		Actor actor = new Actor();
		actor.decodeNpc(out);
		assertEquals(-1, actor.lastWorldId);
		assertEquals(801, actor.nextWorldId);
		assertEquals("Bob", actor.position.rawName);
		assertArrayEquals(new String[] {"a", "b", "c"}, actor.desc);
		EntityModel model = actor.model;
		assertEquals(1, model.gender);
		assertEquals(300, model.colorIds[4]);
		assertArrayEquals(new int[] {0, 1, 0, 3, 4}, model.recolors);
		long key = model.cacheKey;
		actor.decodeNpc(out);
		assertEquals(key, model.cacheKey);
	}
}
