package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MapZone2Test {

	@Test
	public void objectDecodedWithDerivedFlagsAndVarpChildren() {
		ObjectDefinition.locCache.clear();
		PacketBuffer door = new PacketBuffer(new byte[64]);
		door.writeByte(1);
		door.writeByte(1);
		door.writeShortOrderA(500);
		door.writeByte(0);
		door.writeByte(2);
		door.writeStringUtf8("Door");
		door.writeByte(14);
		door.writeByte(2);
		door.writeByte(17);
		door.writeByte(77);
		door.writeShortOrderA(65535);
		door.writeShortOrderA(40);
		door.writeByte(1);
		door.writeShortOrderA(65535);
		door.writeShortOrderA(12);
		door.writeByte(0);
		PacketBuffer open = new PacketBuffer(new byte[32]);
		open.writeByte(2);
		open.writeStringUtf8("Open door");
		open.writeByte(31);
		open.writeStringUtf8("Close");
		open.writeByte(74);
		open.writeByte(0);
		ObjectDefinition.modelArchive = LocLoaderTest.archive(LocLoaderTest.group(6,
				11, LocLoaderTest.bytes(door), 12, LocLoaderTest.bytes(open)));

		ObjectDefinition def = MapZone2.loadDefinition(11);
		assertEquals("Door", def.name);
		assertArrayEquals(new int[] {500}, def.modelIds);
		assertEquals(2, def.sizeX);
		assertEquals(0, def.clipType);
		assertFalse(def.blocksProjectiles);
		assertEquals(0, def.interactType);
		assertEquals(0, def.itemSupport);
		assertArrayEquals(new int[] {-1, 12, -1}, def.childIds);

		BitMasks.buf2[40] = 0;
		assertNull(def.resolveChild());
		BitMasks.buf2[40] = 1;
		ObjectDefinition opened = def.resolveChild();
		assertEquals("Open door", opened.name);
		assertEquals(1, opened.interactType);
		assertEquals(1, opened.itemSupport);
		assertEquals(0, opened.clipType);
		BitMasks.buf2[40] = 9;
		assertNull(def.resolveChild());
	}
}
