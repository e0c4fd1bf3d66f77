package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigDefinitionTest {

	private static PacketBuffer packet() {
		return new PacketBuffer(new byte[512]);
	}

	private static PacketBuffer readable(PacketBuffer out) {
		return new PacketBuffer(java.util.Arrays.copyOf(out.buffer, out.position));
	}

	private static EntryRecord member(ConfigDefinition channel, int i) {
		return (EntryRecord) channel.entries.get(i);
	}

	/** A channel keyed 77, label "Clan", codes 2 and -1, members Alice (301) and Bob (302). */
	static PacketBuffer channel() {
		PacketBuffer out = packet();
		out.writeByte(0);
		out.writeLong(77L);
		out.writeLong(5L);
		out.writeCString("Clan");
		out.writeByte(0);
		out.writeByte(2);
		out.writeByte(-1);
		out.writeShortOrderA(2);
		out.writeCString("Alice");
		out.writeByte(0);
		out.writeShortOrderA(301);
		out.writeCString("Bob");
		out.writeByte(1);
		out.writeShortOrderA(302);
		return out;
	}

	@Test
	public void clanChannelDecodesAndMemberUpdatesApply() {
		ConfigDefinition channel = new ConfigDefinition(readable(channel()));
		assertEquals(77L, channel.key);
		assertEquals("Clan", channel.label);
		assertEquals(2, channel.sizeCode);
		assertEquals(-1, channel.typeCode);
		assertEquals(new CacheKey("alice"), member(channel, 0).nameKey);
		assertEquals(302, member(channel, 1).index);

		PacketBuffer out = packet();
		out.writeShortOrderA(1);
		out.writeByte(5);
		out.writeShortOrderA(330);
		out.writeLong(0L);
		out.writeByte(0);
		out.writeCString("Rob");
		LayoutBase update = new VarEntry(0);
		update.handleEvent(readable(out));
		update.render(channel);

		out = packet();
		out.writeByte(255);
		out.writeCString("Carol");
		out.writeShortOrderA(303);
		out.writeByte(2);
		out.writeLong(0L);
		update = new ObjectSpawn();
		update.handleEvent(readable(out));
		update.render(channel);

		out = packet();
		out.writeShortOrderA(0);
		out.writeByte(0);
		out.writeByte(255);
		update = new VarpDefinition();
		update.handleEvent(readable(out));
		update.render(channel);

		out = packet();
		out.writeCString("Renamed");
		out.writeByte(0);
		out.writeByte(3);
		out.writeByte(4);
		update = new ColourTag();
		update.handleEvent(readable(out));
		update.render(channel);

		assertEquals(2, channel.entries.size());
		assertEquals("Rob", member(channel, 0).nameKey.rawName);
		assertEquals(5, member(channel, 0).kind);
		assertEquals(330, member(channel, 0).index);
		assertEquals(new CacheKey("CAROL"), member(channel, 1).nameKey);
		assertEquals(2, member(channel, 1).kind);
		assertEquals(303, member(channel, 1).index);
		assertEquals("Renamed", channel.label);
		assertEquals(3, channel.typeCode);
		assertEquals(4, channel.sizeCode);
	}
}
