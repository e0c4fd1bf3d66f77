package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.zip.CRC32;
import org.junit.Test;

public class ByteReaderTest {

	@Test
	public void byteEncodingsRoundTrip() {
		ByteReader out = new ByteReader(16);
		out.writeByte(200);
		out.writeByteA(200);
		out.writeByteNegated(200);
		out.writeByteC(200);
		out.writeByte(-5);
		out.writeByteA(-5);
		out.writeByteNegated(-5);
		out.writeByteC(-5);
		ByteReader in = new ByteReader(out.buffer);
		assertEquals(200, in.readUnsignedByte());
		assertEquals(200, in.readUnsignedByteA());
		assertEquals(200, in.readUnsignedByteNegated());
		assertEquals(200, in.readUnsignedByteC());
		assertEquals(-5, in.readSignedByte());
		assertEquals(-5, in.readSignedByteA());
		assertEquals(-5, in.readNegatedByte());
		assertEquals(-5, in.readByteC());
		assertEquals(8, in.position);
	}

	@Test
	public void shortAndMediumEncodingsRoundTrip() {
		ByteReader out = new ByteReader(32);
		out.writeShortOrderA(0xBEEF);
		out.writeShortOrderB(0xBEEF);
		out.writeShortOrderC(0xBEEF);
		out.writeShortLittleEndian(0xBEEF);
		out.writeShortOrderA(-2);
		out.writeShortOrderB(-2);
		out.writeShortLittleEndian(-2);
		out.writeMediumBigEndian(0xABCDEF);
		out.writeMediumBigEndian(-3);
		out.writeMediumOrderB(-3);
		ByteReader in = new ByteReader(out.buffer);
		assertEquals(0xBEEF, in.readUnsignedShort());
		assertEquals(0xBEEF, in.readUnsignedShortB());
		assertEquals(0xBEEF, in.readUnsignedShortA());
		assertEquals(0xBEEF, in.readUnsignedShortLE());
		assertEquals(-2, in.readShortSigned());
		assertEquals(-2, in.readShortSignedC());
		assertEquals(-2, in.readShortSignedB());
		assertEquals(0xABCDEF, in.readMediumOrderA());
		assertEquals(-3, in.readMediumSignedB());
		assertEquals(-3, in.readMediumSigned());
		assertEquals(out.position, in.position);
	}

	@Test
	public void intLongAndFloatEncodingsRoundTrip() {
		int v = 0x8123_4567;
		ByteReader out = new ByteReader(48);
		out.writeIntBigEndian(v);
		out.writeIntOrderC(v);
		out.writeIntOrderD(v);
		out.writeIntOrderE(v);
		out.writeLong(0x8877_6655_4433_2211L);
		out.writeIntBigEndian(Float.floatToIntBits(-1.5f));
		out.writeLongMedium(0x0000_A1B2_C3D4_E5F6L);
		ByteReader in = new ByteReader(out.buffer);
		assertEquals(v, in.readInt());
		assertEquals(v, in.readIntOrderB());
		assertEquals(v, in.readIntLittleEndian());
		assertEquals(v, in.readIntOrderA());
		assertEquals(0x8877_6655_4433_2211L, in.readLong());
		assertEquals(-1.5f, in.readFloat(), 0f);
		assertEquals(0xA1B2, in.readUnsignedShort());
		assertEquals(0xC3D4E5F6, in.readInt());
	}

	@Test
	public void smartsReadTheirOneAndTwoByteForms() {
		ByteReader out = new ByteReader(64);
		out.writeByte(5);
		out.writeShortOrderA(300 + 32768);
		out.writeByte(0);
		out.writeShortOrderA(40000);
		out.writeByte(10);
		out.writeShortOrderA(0x8000 + 100);
		out.writeShortOrderA(0xFFFF);
		out.writeShortOrderA(0xFFFF);
		out.writeByte(7);
		out.writeShortOrderA(1234);
		out.writeIntBigEndian(0x8001_0000);
		out.writeShortOrderA(32767);
		ByteReader in = new ByteReader(out.buffer);
		assertEquals(5, in.readSmartUnsigned());
		assertEquals(300, in.readSmartUnsigned());
		assertEquals(-1, in.readSmartSigned());
		assertEquals(40000 - 32769, in.readSmartSigned());
		assertEquals(10 - 64, in.readSmartNegative());
		assertEquals(0x8000 + 100 - 49152, in.readSmartNegative());
		assertEquals(32767 + 32767 + 7, in.readLargeSmart());
		assertEquals(1234, in.readSmartInt());
		assertEquals(0x10000, in.readSmartInt());
		assertEquals(-1, in.readSmartOrMinusOne());
		assertEquals(out.position, in.position);
	}

	@Test
	public void varIntsRoundTripAtEveryLength() {
		int[] values = {0, 127, 128, 16383, 16384, 0x1FFFFF, 0x200000, 0x0FFFFFFF, 0x10000000, -1};
		ByteReader out = new ByteReader(64);
		for (int v : values) {
			out.writeVarInt(v);
		}
		assertEquals(1 + 1 + 2 + 2 + 3 + 3 + 4 + 4 + 5 + 5, out.position);
		ByteReader in = new ByteReader(out.buffer);
		for (int v : values) {
			assertEquals(v, in.readVarInt());
		}
		ByteReader low = new ByteReader(new byte[] {(byte) 0xAC, 0x02, 0x05});
		assertEquals(300, low.readVarIntBase128());
		assertEquals(5, low.readVarIntBase128());
	}

	@Test
	public void stringsRoundTripInEachFormat() {
		ByteReader out = new ByteReader(128);
		out.writeCString("Zed\u20ac\u00e9");
		out.writeByte(0);
		out.writeCString("pre");
		out.writeEmptyString();
		out.writeByte(0);
		out.writeCString("x");
		out.writeStringUtf8("a\u00e9\u20ac");
		ByteReader in = new ByteReader(out.buffer);
		assertEquals("Zed\u20ac\u00e9", in.readStringRaw());
		assertEquals("pre", in.readCString());
		assertEquals("", in.readCString());
		assertNull(in.readNullableString());
		assertEquals("x", in.readNullableString());
		assertEquals("a\u00e9\u20ac", in.readString());
		assertEquals(out.position, in.position);
	}

	@Test
	public void stringFormatErrors() {
		try {
			new ByteReader(8).writeCString("a\u0000b");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			new ByteReader(new byte[] {'a', 0}).readCString();
			fail();
		} catch (IllegalStateException expected) {
		}
		// a lone continuation byte, a truncated two-byte form and a four-byte form become U+FFFD
		ByteReader bad = new ByteReader(new byte[] {0, 8, (byte) 0x80, 'a', (byte) 0xC3, 'b',
				(byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x80});
		assertEquals("\ufffda\ufffdb\ufffd", bad.readString());
		assertEquals(10, bad.position);
		try {
			new ByteReader(new byte[] {0, 9, 'a'}).readString();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void xteaMatchesTheReferenceVectorAndRoundTrips() {
		int[] key = {0x00010203, 0x04050607, 0x08090a0b, 0x0c0d0e0f};
		ByteReader block = new ByteReader(20);
		block.writeIntBigEndian(0x41424344);
		block.writeIntBigEndian(0x45464748);
		block.encryptXtea(key);
		assertEquals(8, block.position);
		block.position = 0;
		assertEquals(0x497df3d0, block.readInt());
		assertEquals(0x72612cb5, block.readInt());
		block.decryptXtea(key);
		block.position = 0;
		assertEquals(0x41424344, block.readInt());
		assertEquals(0x45464748, block.readInt());

		// Only whole 8-byte blocks are ciphered; the tail byte stays plain.
		ByteReader data = new ByteReader(17);
		for (int i = 0; i < 17; i++) {
			data.writeByte(i);
		}
		byte[] plain = data.buffer.clone();
		data.encryptXtea(key);
		assertEquals(16, data.position);
		assertEquals(16, data.buffer[16]);
		data.position = 17;
		data.decryptXtea(key);
		assertArrayEquals(plain, java.util.Arrays.copyOf(data.buffer, 17));
	}

	@Test
	public void rsaBlockIsTheModPowOfTheWrittenBytes() {
		ByteReader rsa = new ByteReader(128);
		rsa.writeByte(10);
		for (int i = 0; i < 4; i++) {
			rsa.writeIntBigEndian(0x11111111 * (i + 1));
		}
		rsa.writeCString("hunter2");
		byte[] plain = java.util.Arrays.copyOf(rsa.buffer, rsa.position);
		rsa.encryptRsa(CryptoKeys.exponent, CryptoKeys.modulus);
		ByteReader in = new ByteReader(rsa.buffer);
		int length = in.readUnsignedShort();
		assertEquals(rsa.position, length + 2);
		byte[] cipher = new byte[length];
		in.readBytes(length, cipher);
		BigInteger expected = new BigInteger(plain).modPow(CryptoKeys.exponent, CryptoKeys.modulus);
		assertEquals(expected, new BigInteger(cipher));
	}

	@Test
	public void checksumTrailerMatchesJavaCrc32() {
		ByteReader out = new ByteReader(16);
		out.writeCString("payload");
		CRC32 crc = new CRC32();
		crc.update(out.buffer, 0, out.position);
		out.writeIntBigEndian((int) crc.getValue());
		int end = out.position;
		assertTrue(out.verifyChecksum());
		assertEquals(end, out.position);
		out.buffer[2] ^= 1;
		assertFalse(out.verifyChecksum());
	}

	@Test
	public void lengthsPutBackInFrontOfTheirBytes() {
		ByteReader out = new ByteReader(300);
		out.writeByte(0);
		out.writeCString("abc");
		out.putBackByte(4);
		out.writeShortOrderA(0);
		out.writeBytes(258, new byte[258]);
		out.putBackShort(258);
		ByteReader in = new ByteReader(out.buffer);
		assertEquals(4, in.readUnsignedByte());
		assertEquals("abc", in.readStringRaw());
		assertEquals(258, in.readUnsignedShort());
		try {
			out.putBackByte(256);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			out.putBackShort(-1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
