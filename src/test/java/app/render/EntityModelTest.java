package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EntityModelTest {

	@Test
	public void olderServersGetDefaultKitsForTheGender() {
		TileData.blockCache.clear();
		ClientGlobals.setTasks(LocLoaderTest.archive(LocLoaderTest.group(3,
				0, new byte[] {1, 7, 3, 0}, 1, new byte[] {1, 7, 0}, 2, new byte[] {1, 9, 0}, 3, new byte[] {1, 0, 0})), null);
		Actor actor = new Actor();
		actor.decodeNpc(ActorTest.appearance());

		int[] parts = actor.model.bodyPartIds;
		assertEquals(12, parts.length);
		assertEquals(1 + 256, parts[SlotType.TYPE_8.code]);
		assertEquals(2 + 256, parts[SlotType.TYPE_4.code]);
		assertEquals(0, parts[SlotType.TYPE_11.code]);
	}
}
