package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class OrientationTest {

	// NPC 7, a "Guard" of size 2, added 2 tiles east and 3 south of the local player.
	static WidgetNode addGuard() {
		ObjectDefinition.smallCache.clear();
		ObjectDefinition.sharedCache = LocLoaderTest.archive(LocLoaderTest.group(9, 3, ModeTest.npc("Guard", 2)));
		Arrays.fill(GameClient.npcs, null);
		GameClient.npcCount = 0;
		RegionLoaderTest.Bits add = new RegionLoaderTest.Bits().put(8, 0).put(16, 7).put(1, 1).put(3, 1)
				.put(5, 2).put(1, 0).put(1, 0).put(5, 32 - 3).put(14, 3);
		RegionLoaderTest.feed(add, 2);
		return GameClient.npcs[7];
	}

	@Test
	public void npcUpdateAddsWalksAndRemovesNpcs() {
		RegionLoaderTest.setUpClient();
		RegionLoaderTest.enterLocalPlayer();
		WidgetNode npc = addGuard();
		assertEquals("Guard", npc.definition.name);
		assertEquals(2, npc.loginStage);
		assertEquals(52, npc.scriptIntStack[0]);
		assertEquals(57, npc.scriptIntSlots[0]);
		assertEquals(2 * 64 + 52 * 128, npc.lastMouseX);
		assertEquals(1, GameClient.npcCount);

		GameClient.cycle++;
		RegionLoaderTest.feed(new RegionLoaderTest.Bits().put(8, 1).put(1, 1).put(2, 1).put(3, 4).put(1, 0), 2);
		assertSame(npc, GameClient.npcs[7]);
		assertEquals(53, npc.scriptIntStack[0]);
		assertEquals(1, npc.scriptStackTop);

		GameClient.cycle++;
		RegionLoaderTest.feed(new RegionLoaderTest.Bits().put(8, 1).put(1, 1).put(2, 3), 2);
		assertNull(GameClient.npcs[7]);
		assertEquals(0, GameClient.npcCount);
	}

	@Test
	public void npcUpdateMasksAddHitsplatAndHealthBarAtClientCycle() {
		ObjectDefinition.smallCache.clear();
		ObjectDefinition.sharedCache = LocLoaderTest.archive(LocLoaderTest.group(9, 3, ModeTest.npc("Guard", 1)));
		Message.primaryCache.clear();
		Message.indexArchive = LocLoaderTest.archive(LocLoaderTest.group(32, 1, new byte[] {9, 0, 40, 0}));
		Key.cache.clear();
		Key.archive = LocLoaderTest.archive(LocLoaderTest.group(33, 2, new byte[] {0}));
		Arrays.fill(GameClient.npcs, null);
		GameClient.npcCount = 0;
		RegionLoaderTest.setUpClient();
		RegionLoaderTest.enterLocalPlayer();
		GameClient.cycle = 700;

		RegionLoaderTest.Bits block = new RegionLoaderTest.Bits().put(8, 0).put(16, 8).put(1, 1).put(3, 0)
				.put(5, 0).put(1, 0).put(1, 1).put(5, 0).put(14, 3).put(16, 65535).align();
		block.put(8, 0x02).put(8, 1 + 128).put(8, 1).put(8, 0).put(8, 30).put(8, 0).put(8, 0).put(8, 0);
		block.put(8, 127).put(8, 2).put(8, 0).put(8, 0).put(8, 0).put(8, 0).put(8, 0).put(8, 25);
		RegionLoaderTest.feed(block, 2);

		WidgetNode npc = GameClient.npcs[8];
		assertEquals(30, npc.slotTimes[0]);
		assertEquals(740, npc.slotCounts[0]);
		CacheNode2 bar = (CacheNode2) npc.slotQueue.removeFirst();
		CacheEntry update = (CacheEntry) bar.entries.removeFirst();
		assertEquals(700, update.key);
		assertEquals(25, update.value);
	}
}
