package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.Test;

public class GzipTest {

	static final byte[] PAYLOAD = "the quick brown fox jumps over the lazy dog, again and again and again".getBytes(StandardCharsets.US_ASCII);

	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(data);
		}
		return out.toByteArray();
	}

	static byte[] bzip2(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out, 1)) {
			bz.write(data);
		}
		byte[] stream = out.toByteArray();
		return Arrays.copyOfRange(stream, 4, stream.length);
	}

	/** A container as the cache keeps it, with spare bytes at the end for the version trailer. */
	static byte[] container(int type, byte[] packed, int unpackedSize, int spare) {
		PacketBuffer b = new PacketBuffer(packed.length + (type == 0 ? 5 : 9) + spare);
		b.writeByte(type);
		b.writeIntBigEndian(packed.length);
		if (type != 0) {
			b.writeIntBigEndian(unpackedSize);
		}
		b.writeBytes(packed.length, packed);
		return b.buffer;
	}

	@Test
	public void unpacksEachContainerType() throws IOException {
		assertArrayEquals(PAYLOAD, Gzip.decompress(container(0, PAYLOAD, 0, 2)));
		assertArrayEquals(PAYLOAD, Gzip.decompress(container(1, bzip2(PAYLOAD), PAYLOAD.length, 2)));
		assertArrayEquals(PAYLOAD, Gzip.decompress(container(2, gzip(PAYLOAD), PAYLOAD.length, 2)));
	}

	@Test
	public void rejectsBadContainersAndStaysUsable() throws IOException {
		byte[] negative = container(0, PAYLOAD, 0, 0);
		negative[1] = (byte) 0x80;
		byte[] noMagic = container(2, gzip(PAYLOAD), PAYLOAD.length, 0);
		noMagic[9] = 0;
		byte[] corrupt = container(2, gzip(PAYLOAD), PAYLOAD.length, 0);
		Arrays.fill(corrupt, 19, corrupt.length - 8, (byte) 0xFF);
		for (byte[] bad : new byte[][] {negative, noMagic, corrupt}) {
			try {
				Gzip.decompress(bad);
				fail();
			} catch (RuntimeException expected) {
			}
		}
		assertArrayEquals(PAYLOAD, Gzip.decompress(container(2, gzip(PAYLOAD), PAYLOAD.length, 0)));
	}
}
