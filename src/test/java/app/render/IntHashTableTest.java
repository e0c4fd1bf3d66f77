package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntHashTableTest {

	@Test
	public void findsIndexOfEachHashAcrossCollisions() {
		// 1, 9 and 17 share a bucket in a table of capacity 8.
		int[] hashes = {1, 9, 17, -5};
		IntHashTable table = new IntHashTable(hashes, 0);
		assertEquals(16, table.slots.length);
		for (int i = 0; i < hashes.length; i++) {
			assertEquals(i, table.lookup(hashes[i]));
		}
		assertEquals(-1, table.lookup(25));
	}
}
