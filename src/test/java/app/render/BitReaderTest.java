package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.render.codec.Message;
import org.junit.Test;

public class BitReaderTest {

	@Test
	public void bitsReadMostSignificantFirstAcrossBytes() {
		BitReader in = new BitReader(16);
		in.writeByte(0b1011_0110);
		in.writeByte(0b0101_1100);
		in.writeIntBigEndian(0xDEADBEEF);
		in.writeByte(0xFF);
		in.position = 0;
		in.byteToBitPosition();
		assertEquals(1, in.readBits(1));
		assertEquals(0b011, in.readBits(3));
		assertEquals(0b0110_01, in.readBits(6));
		assertEquals(0b011_100, in.readBits(6));
		assertEquals(0xDEADBEEF, in.readBits(32));
		assertEquals(0b111, in.readBits(3));
		assertEquals(51, in.bitPosition);
		in.alignToByte();
		assertEquals(7, in.position);
	}

	@Test
	public void isaacMatchesTheReferenceGenerator() {
		// Bob Jenkins' rand.c with a zero seed prints its second round starting f650e4c8 e448e96d.
		Message zero = new Message(new int[4]);
		zero.init();
		assertEquals(0xf650e4c8, zero.table[0]);
		assertEquals(0xe448e96d, zero.table[1]);
		assertEquals(0x98db2fb4, zero.table[2]);
		// Symbols are handed out from the top of the first round down.
		Message seeded = new Message(new int[] {1, 2, 3, 4});
		assertEquals(0xdaf8863e, seeded.getSymbol());
		assertEquals(0x74a5cb37, seeded.getSymbol());
	}

	@Test
	public void opcodesCipheredByTheClientDecodeOnTheServerSide() {
		int[] seeds = {0x1234, -99, 7, 0x7fffffff};
		Message client = new Message(seeds);
		BitReader stream = new BitReader(1000);
		for (int i = 0; i < 600; i++) {
			stream.writeByte(i % 200 + client.getSymbol());
		}
		int big = 0x1ABC;
		stream.writeByte((big >> 8) + 128 + client.getSymbol());
		stream.writeByte(big + client.getSymbol());
		stream.writeByte(77 + client.getSymbol());
		stream.position = 0;
		stream.initDecoder(seeds);
		for (int i = 0; i < 600; i++) {
			assertEquals(i % 200, stream.readDecodedByte());
		}
		assertEquals(big, stream.readDecodedShort());
		assertEquals(77, stream.readDecodedShort());
		assertEquals(603, stream.position);
	}

	@Test
	public void flagPeeksWithoutConsumingTheCipher() {
		int[] seeds = {5, 6, 7, 8};
		Message client = new Message(seeds);
		BitReader stream = new BitReader(4);
		stream.writeByte(130 + client.getSymbol());
		stream.writeByte(3 + client.getSymbol());
		stream.position = 0;
		stream.initDecoder(seeds);
		assertTrue(stream.readFlag());
		assertEquals(0, stream.position);
		assertEquals(130, stream.readDecodedByte());
		assertFalse(stream.readFlag());
		assertEquals(3, stream.readDecodedByte());
	}
}
