package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigDefinition2Test {

	/** Format 6 settings named "Clan" with strings: members m0 to m2 ranked 10, 125 and 0. */
	static PacketBuffer settings() {
		PacketBuffer out = new PacketBuffer(new byte[512]);
		out.writeByte(6);
		out.writeByte(2);
		out.writeIntBigEndian(9);
		out.writeIntBigEndian(0);
		out.writeShortOrderA(3);
		out.writeByte(0);
		out.writeCString("Clan");
		out.writeIntBigEndian(0);
		out.writeByte(1);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		byte[] ranks = {10, 125, 0};
		for (int i = 0; i < 3; i++) {
			out.writeCString("m" + i);
			out.writeByte(ranks[i]);
			out.writeIntBigEndian(0);
			out.writeShortOrderA(0);
			out.writeByte(0);
		}
		out.writeShortOrderA(0);
		return out;
	}

	@Test
	public void clanSettingsRankUpdatesMoveTheOwner() {
		ConfigDefinition2 settings = new ConfigDefinition2(new PacketBuffer(LocLoaderTest.bytes(settings())));
		assertEquals("Clan", settings.name);
		assertEquals("m2", settings.stringValues[2]);
		assertEquals(1, settings.defaultIndex);
		assertEquals(126, settings.bytes[1]);

		apply(settings, new ByteFieldSetter(), 2, 125);
		assertEquals(2, settings.secondaryIndex);
		apply(settings, new ByteFieldSetter(), 1, 0);
		assertEquals(2, settings.defaultIndex);
		assertEquals(126, settings.bytes[2]);
		assertEquals(0, settings.bytes[1]);
		// The owner's rank cannot drop while no deputy is ranked 125 or more.
		apply(settings, new ByteFieldSetter(), 2, 3);
		assertEquals(126, settings.bytes[2]);

		apply(settings, new BoolSettingEntry(), 0, 1);
		assertTrue(settings.enabledFlags[0]);
	}

	private static void apply(ConfigDefinition2 settings, Component update, int slot, int value) {
		PacketBuffer out = new PacketBuffer(new byte[4]);
		out.writeShortOrderA(slot);
		out.writeByte(value);
		update.read(new PacketBuffer(out.buffer));
		update.apply(settings);
	}
}
