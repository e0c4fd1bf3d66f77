package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordTableTest {

	private static PacketBuffer records(Object... fields) {
		PacketBuffer out = new PacketBuffer(new byte[512]);
		for (Object field : fields) {
			if (field instanceof Integer) {
				out.writeByte((Integer) field);
			} else {
				out.writeCString((String) field);
			}
		}
		return out;
	}

	@Test
	public void listRecordsAddRenameAndMergeEntries() {
		RecordTable list = new RecordTable(MenuSlot.defaultSlot);
		PacketBuffer in = records(0, " Alice ", "", "", 0, "Bob", "", "", 0, "Cy", "", "");
		list.readRecords(in.position, new PacketBuffer(in.buffer));
		assertEquals(3, list.size);
		assertTrue(list.contains(new CacheKey("ALICE")));

		// Bob is renamed to Rob; Cy then renames to Rob's old name and merges with Rob.
		in = records(1, "Rob", "Bob", "", 1, "Cy", "Rob", "");
		list.readRecords(in.position, new PacketBuffer(in.buffer));
		assertEquals(2, list.size);
		OrderedNode cy = (OrderedNode) list.get(new CacheKey("cy"));
		assertEquals(2, cy.order);
		assertSame(cy, list.getNode(1));
		assertFalse(list.contains(new CacheKey("bob")));
		assertTrue(list.contains(new CacheKey("rob")));
		assertNull(list.get(new CacheKey("rob")));
	}
}
