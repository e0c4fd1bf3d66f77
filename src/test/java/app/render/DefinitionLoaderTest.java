package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DefinitionLoaderTest {

	@Test
	public void dbRowDecodedIntoTypedColumns() {
		SpriteSheet.defaultPalette.clear();
		PacketBuffer row = new PacketBuffer(new byte[64]);
		row.writeByte(3);
		row.writeByte(2);
		row.writeByte(1);
		row.writeByte(2);
		row.writeByte(0);
		row.writeByte(2);
		row.writeByte(2);
		row.writeIntBigEndian(5);
		row.writeCString("a");
		row.writeIntBigEndian(-6);
		row.writeCString("b");
		row.writeByte(255);
		row.writeByte(4);
		row.writeByte(0x81);
		row.writeByte(0x01);
		row.writeByte(0);
		SpriteSheet.loaderB = LocLoaderTest.archive(LocLoaderTest.group(38, 7, LocLoaderTest.bytes(row)));

		SpriteSheet sheet = DefinitionLoader.load(7);
		assertNull(sheet.frames[0]);
		assertArrayEquals(new Object[] {5, "a", -6, "b"}, sheet.frames[1]);
		assertArrayEquals(new int[] {0, 2}, sheet.offsets[1]);
		assertEquals(129, sheet.frameCount);
		assertSame(sheet, DefinitionLoader.load(7));
		assertEquals(-1, DefinitionLoader.load(8).frameCount);
	}
}
