package app.render;

import static org.junit.Assert.assertEquals;

import app.render.codec.Message;
import org.junit.Before;
import org.junit.Test;

public class TextDrawerTest {

	@Before
	public void setUp() {
		byte[] lengths = new byte[256];
		java.util.Arrays.fill(lengths, (byte) 9);
		for (char c : "elo Hwrd!".toCharArray()) {
			lengths[c] = 4;
		}
		CacheFileNames.decoder = new Huffman(lengths);
		freshConnection();
	}

	/** The game connection with nothing queued and a cipher from zero seeds. */
	static void freshConnection() {
		GameClient.controller.close();
		GameClient.controller.cipher = new Message(new int[4]);
	}

	private static PacketBuffer packet(Envelope envelope, int expectedOpcode) {
		PacketBuffer in = new PacketBuffer(java.util.Arrays.copyOf(envelope.buffer.buffer, envelope.buffer.position));
		assertEquals(expectedOpcode, in.readUnsignedByte());
		assertEquals(envelope.buffer.position - 2, in.readUnsignedByte());
		return in;
	}

	@Test
	public void publicChatPacketCarriesColourEffectAndPackedText() {
		Message twin = new Message(new int[4]);
		Envelope envelope = TextDrawer.encodeMessage(0, -1, "Red:wave:Hello world!");
		assertEquals(ComponentType.CHAT_MESSAGE, envelope.handler);
		PacketBuffer in = packet(envelope, (ComponentType.CHAT_MESSAGE.index + twin.getSymbol()) & 0xFF);
		assertEquals(0, in.readUnsignedByte());
		assertEquals(1, in.readUnsignedByte());
		assertEquals(1, in.readUnsignedByte());
		assertEquals("Hello world!", Skeleton2.readString(in));
		assertEquals(envelope.buffer.position, in.position);
	}

	@Test
	public void patternPrefixAndOpcodeByte() {
		Message twin = new Message(new int[4]);
		GameClient.revision = 214;
		Envelope envelope = TextDrawer.encodeMessage(3, 9, "pattern3a:shake:hé");
		PacketBuffer in = packet(envelope, (ComponentType.CHAT_MESSAGE.index + twin.getSymbol()) & 0xFF);
		assertEquals(3, in.readUnsignedByte());
		assertEquals(14, in.readUnsignedByte());
		assertEquals(3, in.readUnsignedByte());
		assertEquals(3, in.readUnsignedByte());
		assertEquals(10, in.readUnsignedByte());
		assertEquals("hé", Skeleton2.readString(in));
		assertEquals(9, in.readUnsignedByte());

		// Without a colon the text goes unchanged with colour 0.
		envelope = TextDrawer.encodeMessage(0, -1, "pattern12 no colon");
		in = packet(envelope, (ComponentType.CHAT_MESSAGE.index + twin.getSymbol()) & 0xFF);
		assertEquals(0, in.readUnsignedByte());
		assertEquals(0, in.readUnsignedByte());
		assertEquals(0, in.readUnsignedByte());
		assertEquals("pattern12 no colon", Skeleton2.readString(in));
		GameClient.revision = 0;
	}
}
