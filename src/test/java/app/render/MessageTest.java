package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MessageTest {

	@Test
	public void hitsplatDefinitionTemplateAndVarpAlternates() {
		Message.primaryCache.clear();
		PacketBuffer base = new PacketBuffer(new byte[64]);
		base.writeByte(8);
		base.writeByte(0);
		base.writeCString("%1 dmg");
		base.writeByte(2);
		base.writeMediumBigEndian(0xFF0000);
		base.writeByte(17);
		base.writeShortOrderA(65535);
		base.writeShortOrderA(50);
		base.writeByte(1);
		base.writeShortOrderA(65535);
		base.writeShortOrderA(7);
		base.writeByte(0);
		Message.indexArchive = LocLoaderTest.archive(LocLoaderTest.group(32, 6, LocLoaderTest.bytes(base), 7, new byte[] {12, 1, 0}));

		Message splat = ScriptOps2.loadDefinition(6);
		assertEquals("12 dmg", splat.formatWithIndex(12));
		assertEquals(0xFF0000, splat.textId);
		assertEquals(70, splat.iconId);
		assertEquals(-1, splat.scriptIndex);
		BitMasks.buf2[50] = 0;
		assertNull(splat.getAlternate());
		BitMasks.buf2[50] = 1;
		assertEquals(1, splat.getAlternate().scriptIndex);
		BitMasks.buf2[50] = 3;
		assertNull(splat.getAlternate());
		assertSame(splat, ScriptOps2.loadDefinition(6));
	}
}
