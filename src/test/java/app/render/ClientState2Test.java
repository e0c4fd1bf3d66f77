package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClientState2Test {

	private static byte[] splat(int comparison) {
		return new byte[] {9, 0, 10, 12, (byte) comparison, 0};
	}

	@Test
	public void hitsplatsFillFreeSlotsThenReplaceByTheirRule() {
		Message.primaryCache.clear();
		Message.indexArchive = LocLoaderTest.archive(LocLoaderTest.group(32, 1, splat(1), 2, new byte[] {0}, 3, splat(0)));
		Actor actor = new Actor();
		for (int value = 5; value <= 8; value++) {
			actor.addHitsplat(1, value, -1, -1, 100, 0);
		}
		assertArrayEquals(new int[] {5, 6, 7, 8}, actor.slotTimes);
		assertArrayEquals(new int[] {110, 110, 110, 110}, actor.slotCounts);

		actor.addHitsplat(2, 99, -1, -1, 101, 0);
		actor.addHitsplat(1, 5, -1, -1, 101, 0);
		assertArrayEquals(new int[] {5, 6, 7, 8}, actor.slotTimes);
		actor.addHitsplat(1, 9, -1, -1, 101, 3);
		assertArrayEquals(new int[] {9, 6, 7, 8}, actor.slotTimes);
		assertEquals(114, actor.slotCounts[0]);
		actor.addHitsplat(3, 1, 4, 2, 102, 0);
		assertArrayEquals(new int[] {9, 1, 7, 8}, actor.slotTimes);
		assertEquals(4, actor.slotFlags[1]);

		actor.addHitsplat(-1, 50, -1, -1, 112, 2);
		assertEquals(50, actor.slotTimes[1]);
		assertEquals(114, actor.slotCounts[1]);
		actor.addHitsplat(1, 60, -1, -1, 112, 0);
		assertEquals(60, actor.slotTimes[2]);
	}

	@Test
	public void healthBarsSortReplaceAndKeepFourTimedUpdates() {
		Key.cache.clear();
		Key.archive = LocLoaderTest.archive(LocLoaderTest.group(33,
				1, new byte[] {2, 5, 3, 1, 0}, 2, new byte[] {2, 9, 3, 0, 0}, 3, new byte[] {2, 1, 3, 2, 0},
				4, new byte[] {2, 1, 3, 3, 0}, 5, new byte[] {2, 7, 0}));
		Actor actor = new Actor();
		actor.addHealthBar(1, 100, 0, 0, 30, 30);
		actor.addHealthBar(2, 100, 0, 0, 20, 20);
		actor.addHealthBar(3, 100, 0, 0, 10, 10);
		actor.addHealthBar(4, 100, 0, 0, 10, 10);
		assertArrayEquals(new int[] {1, 3, 4, 2}, barIds(actor));

		actor.addHealthBar(5, 100, 0, 0, 5, 5);
		assertArrayEquals(new int[] {1, 3, 4, 5}, barIds(actor));
		actor.addHealthBar(2, 100, 0, 0, 20, 20);
		assertArrayEquals(new int[] {1, 3, 4, 5}, barIds(actor));

		for (int cycle = 110; cycle <= 150; cycle += 10) {
			actor.addHealthBar(1, cycle, 0, 0, cycle, cycle);
		}
		CacheNode2 bar = (CacheNode2) actor.slotQueue.removeFirst();
		int[] keys = new int[8];
		int count = 0;
		for (LinkNode node = bar.entries.removeFirst(); node != null; node = bar.entries.nextNode()) {
			keys[count++] = (int) ((CacheEntry) node).key;
		}
		assertArrayEquals(new int[] {120, 130, 140, 150}, java.util.Arrays.copyOf(keys, count));
	}

	private static int[] barIds(Actor actor) {
		int[] ids = new int[8];
		int count = 0;
		for (LinkNode node = actor.slotQueue.removeFirst(); node != null; node = actor.slotQueue.nextNode()) {
			ids[count++] = ((CacheNode2) node).primary.id;
		}
		return java.util.Arrays.copyOf(ids, count);
	}
}
