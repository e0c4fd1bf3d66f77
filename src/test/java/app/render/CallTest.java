package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CallTest {

	@Test
	public void dbFieldOpsReadRowValuesByTableColumnTypes() {
		PacketBuffer row = new PacketBuffer(new byte[64]);
		row.writeByte(3);
		row.writeByte(1);
		row.writeByte(0);
		row.writeByte(2);
		row.writeByte(0);
		row.writeByte(2);
		row.writeByte(2);
		row.writeIntBigEndian(42);
		row.writeCString("Sword");
		row.writeIntBigEndian(7);
		row.writeCString("Axe");
		row.writeByte(255);
		row.writeByte(0);
		SpriteSheet.loaderB = InterfaceLoaderTest.archiveAt(38, java.util.Arrays.copyOf(row.buffer, row.position));
		PacketBuffer table = new PacketBuffer(new byte[16]);
		table.writeByte(1);
		table.writeByte(1);
		table.writeByte(0);
		table.writeByte(2);
		table.writeByte(0);
		table.writeByte(2);
		table.writeByte(255);
		table.writeByte(0);
		ScriptState.scriptArchive = InterfaceLoaderTest.archiveAt(39, java.util.Arrays.copyOf(table.buffer, table.position));

		int field = 0;
		byte[] script = new Widget2Test.ScriptWriter("db")
				.op(0, 0).op(0, field).op(0, 1).op(7502)
				.op(0, 0).op(0, field + 2).op(0, 0).op(7502)
				.op(0, 0).op(0, field).op(7503)
				.op(21).build(0, 0, 0, 0, new int[0][]);
		ScriptState.stackPointer = 0;
		CursorHelper.frameIndex = 0;
		MenuEntry entry = new MenuEntry();
		entry.params = new Object[] {0};
		Widget2.executeScript(entry, ChatState.parse(script), 500000, 0);

		assertEquals(2, ScriptState.stackPointer);
		assertEquals(7, RegionLoader.spriteIds[0]);
		assertEquals(2, RegionLoader.spriteIds[1]);
		assertEquals(2, CursorHelper.frameIndex);
		assertEquals("Axe", RegionLoader.labels[0]);
		assertEquals("Sword", RegionLoader.labels[1]);
	}
}
