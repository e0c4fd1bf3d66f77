package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class RegionLoaderTest {

	/** Packs bits most significant first, as BitReader reads them. */
	static final class Bits {
		final byte[] bytes = new byte[6000];
		int pos;

		Bits put(int count, int value) {
			for (int i = count - 1; i >= 0; i--) {
				if ((value >> i & 1) != 0) {
					bytes[pos >> 3] |= 0x80 >> (pos & 7);
				}
				pos++;
			}
			return this;
		}

		Bits align() {
			pos = pos + 7 & ~7;
			return this;
		}

		int length() {
			return pos + 7 >> 3;
		}
	}

	static Bits skip(Bits bits, int run) {
		bits.put(1, 0);
		if (run < 32) {
			return bits.put(2, 1).put(5, run);
		}
		return bits.put(2, 3).put(11, run);
	}

	static void feed(Bits bits, int opcode) {
		GameClient.controller.outBuffer.buffer = Arrays.copyOf(bits.bytes, bits.bytes.length);
		GameClient.controller.outBuffer.position = 0;
		GameClient.controller.packetSize = bits.length();
		GameClient.handlePacket(opcode);
	}

	@Before
	public void setUp() {
		setUpClient();
	}

	static void setUpClient() {
		Arrays.fill(GameClient.actors, null);
		Constants.mapBaseX = 0;
		CacheFiles.mapBaseY = 0;
	}

	/** Local player at tile (50, 60); every other index in region (0, 0) of plane 0. */
	static void enterLocalPlayer() {
		feed(localPlayer(50, 60), 10);
	}

	/** The local-player message (opcode 10): index 1 at tile (x, y) of plane 0, the rest at (0, 0). */
	static Bits localPlayer(int x, int y) {
		Bits login = new Bits().put(16, 1).put(30, x << 14 | y);
		for (int index = 2; index < 2048; index++) {
			login.put(18, 0);
		}
		return login;
	}

	@Test
	public void updateBitsAddMoveAndRemovePlayers() {
		enterLocalPlayer();
		Actor local = GameClient.actors[1];
		assertSame(SessionData.viewState, local);
		assertEquals(50 * 128 + 64, local.lastMouseX);

		// Local player steps east; player 5 is added at (55, 62); 2-4 and 6-2047 are skipped.
		Bits block = new Bits().put(1, 1).put(1, 0).put(2, 1).put(3, 4).align();
		skip(block, 2);
		block.put(1, 1).put(2, 0).put(1, 0).put(13, 55).put(13, 62).put(1, 0);
		skip(block, 2041).align();
		feed(block, 0);
		assertEquals(51, local.scriptIntStack[0]);
		assertEquals(1, local.scriptStackTop);
		Actor added = GameClient.actors[5];
		assertNotNull(added);
		assertEquals(55 * 128 + 64, added.lastMouseX);
		assertEquals(62 * 128 + 64, added.lastMouseY);
		assertEquals(2, EntityTables.entityCount);

		// Player 5 is removed: stay/remove with no follow-up bit and no re-add.
		block = new Bits();
		skip(block, 0);
		block.put(1, 1).put(1, 0).put(2, 0).put(1, 0).align();
		skip(block, 2044).align();
		feed(block, 0);
		assertNull(GameClient.actors[5]);
		assertSame(local, GameClient.actors[1]);
		assertEquals(1, EntityTables.entityCount);
	}

	@Test
	public void localPlayerSnapsWhenFarOutAndIsNeverRemoved() {
		Bits login = new Bits().put(16, 1).put(30, 5 << 14 | 60);
		for (int index = 2; index < 2048; index++) {
			login.put(18, 0);
		}
		feed(login, 10);
		Actor local = GameClient.actors[1];

		Bits block = new Bits().put(1, 1).put(1, 0).put(2, 1).put(3, 4).align();
		skip(block, 2045).align();
		feed(block, 0);
		assertEquals(6, local.scriptIntStack[0]);
		assertEquals(0, local.scriptStackTop);
		assertEquals(6 * 128 + 64, local.lastMouseX);

		Bits remove = new Bits().put(1, 1).put(1, 0).put(2, 0).put(1, 0).align();
		skip(remove, 2045).align();
		try {
			feed(remove, 0);
			fail();
		} catch (RuntimeException expected) {
		}
		assertSame(local, GameClient.actors[1]);
	}

	@Test
	public void updateBlockAddsHitsplatAndHealthBarAtClientCycle() {
		Message.primaryCache.clear();
		Key.cache.clear();
		PacketBuffer splat = new PacketBuffer(new byte[16]);
		splat.writeByte(9);
		splat.writeShortOrderA(40);
		splat.writeByte(12);
		splat.writeByte(1);
		splat.writeByte(0);
		Message.indexArchive = LocLoaderTest.archive(LocLoaderTest.group(32, 3, LocLoaderTest.bytes(splat)));
		Key.archive = LocLoaderTest.archive(LocLoaderTest.group(33, 2, new byte[] {2, 7, 0}));
		enterLocalPlayer();
		Actor local = GameClient.actors[1];
		GameClient.cycle = 500;

		Bits block = new Bits().put(1, 1).put(1, 1).put(2, 0).align();
		skip(block, 2045).align();
		block.put(8, 16).put(8, 1 + 128).put(8, 3).put(8, 25).put(8, 5);
		block.put(8, 1).put(8, 2).put(8, 0).put(8, 0).put(8, 30 + 128);
		feed(block, 0);

		assertEquals(3, local.slotKeys[0]);
		assertEquals(25, local.slotTimes[0]);
		assertEquals(500 + 40 + 5, local.slotCounts[0]);
		CacheNode2 bar = (CacheNode2) local.slotQueue.removeFirst();
		assertEquals(2, bar.primary.id);
		assertEquals(7, bar.primary.replacePriority);
		CacheEntry update = (CacheEntry) bar.entries.removeFirst();
		assertEquals(500, update.key);
		assertEquals(30, update.value);
	}

	@Test
	public void updateBlockAppearanceAndTeleportAfterMasks() {
		enterLocalPlayer();
		Actor local = GameClient.actors[1];
		PacketBuffer appearance = ActorTest.appearance();

		Bits block = new Bits().put(1, 1).put(1, 1).put(2, 1).put(3, 4).align();
		skip(block, 2045).align();
		block.put(8, 0x82).put(8, 0x02).put(8, 1);
		block.put(8, appearance.position + 128);
		for (int i = appearance.position - 1; i >= 0; i--) {
			block.put(8, appearance.buffer[i]);
		}
		feed(block, 0);

		assertEquals("Bob", local.position.rawName);
		assertEquals(300, local.model.colorIds[4]);
		assertEquals(appearance.position, EntityTables.entityBuffers[1].buffer.length);
		assertEquals(51 * 128 + 64, local.lastMouseX);
		assertEquals(0, local.scriptStackTop);
	}

	@Test
	public void blocksThatDisagreeWithTheListsAreRejected() {
		enterLocalPlayer();
		Bits overrun = new Bits();
		skip(overrun, 5).align();
		try {
			feed(overrun, 0);
			fail();
		} catch (RuntimeException expected) {
		}

		enterLocalPlayer();
		Bits block = new Bits();
		skip(block, 0).align();
		skip(block, 2045).align();
		GameClient.controller.outBuffer.buffer = Arrays.copyOf(block.bytes, block.bytes.length);
		GameClient.controller.outBuffer.position = 0;
		GameClient.controller.packetSize = block.length() + 1;
		try {
			GameClient.handlePacket(0);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void forcedMovementRunsBetweenItsCyclesFromTheCurrentOne() {
		enterLocalPlayer();
		Actor local = GameClient.actors[1];
		GameClient.cycle = 500;
		Bits block = new Bits().put(1, 1).put(1, 1).put(2, 0).align();
		skip(block, 2045).align();
		block.put(8, 0x80).put(8, 0x10).put(8, 0).put(8, 0).put(8, 4).put(8, 0);
		block.put(16, 0).put(16, 10).put(16, 1536);
		feed(block, 0);
		assertEquals(510, local.selectedIndex);

		GameClient.cycle = 505;
		MoveMode.moveActor(local);
		assertEquals((50 * 128 + 64 + 54 * 128 + 64) / 2, local.lastMouseX);
		assertEquals(60 * 128 + 64, local.lastMouseY);
		assertEquals(1536, local.fontSize);
	}
}
