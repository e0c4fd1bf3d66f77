package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class OrientationTest {

	@Test
	public void npcUpdateAddsWalksAndRemovesNpcs() {
		ObjectDefinition.smallCache.clear();
		ObjectDefinition.sharedCache = LocLoaderTest.archive(LocLoaderTest.group(9, 3, ModeTest.npc("Guard", 2)));
		Arrays.fill(GameClient.npcs, null);
		GameClient.npcCount = 0;
		RegionLoaderTest.setUpClient();
		RegionLoaderTest.enterLocalPlayer();

		RegionLoaderTest.Bits add = new RegionLoaderTest.Bits().put(8, 0).put(16, 7).put(1, 1).put(3, 1)
				.put(5, 2).put(1, 0).put(1, 0).put(5, 32 - 3).put(14, 3);
		RegionLoaderTest.feed(add, 2);
		WidgetNode npc = GameClient.npcs[7];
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
}
