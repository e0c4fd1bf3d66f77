package app.render;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CacheWriterTest {

	@Test
	public void inventorySlotsGrowAndKeepEarlierItems() {
		DataArchive.cache = new NodeCache(32, 1);
		CacheWriter.putValue(93, 1, 995, 250);
		CacheWriter.putValue(93, 4, 1511, 1);
		CacheWriter.putValue(93, 1, 995, 300);
		CacheWriter.putValue(94, 0, 7, 1);
		DataArchive inventory = (DataArchive) DataArchive.cache.findNode(93L);
		assertArrayEquals(new int[] {-1, 995, -1, -1, 1511}, inventory.vertexIndices);
		assertArrayEquals(new int[] {0, 300, 0, 0, 1}, inventory.colorIndices);
		assertArrayEquals(new int[] {7}, ((DataArchive) DataArchive.cache.findNode(94L)).vertexIndices);
	}
}
