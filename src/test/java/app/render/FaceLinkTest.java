package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.ModelSource;
import java.util.BitSet;
import org.junit.Test;

public class FaceLinkTest {

	/** Vorbis bit packing: values go in least significant bit first. */
	static final class Bits {
		final byte[] data = new byte[256];
		int bit;

		Bits put(int value, int count) {
			for (int i = 0; i < count; i++, bit++) {
				data[bit >> 3] |= (value >>> i & 1) << (bit & 7);
			}
			return this;
		}

		byte[] bytes() {
			return java.util.Arrays.copyOf(data, bit + 7 >> 3);
		}
	}

	/**
	 * Blocks of 64; a class book and a value book (entries 0 and 1.0, codewords 0 and 1); one floor
	 * of two points over 32 bins; one residue of one 32-bin partition; one mapping; one mode.
	 */
	static byte[] setup() {
		Bits b = new Bits();
		b.put(6, 4).put(6, 4).put(1, 8);
		b.put(0x564342, 24).put(1, 16).put(2, 24).put(0, 1).put(0, 1).put(0, 5).put(0, 5).put(0, 4);
		b.put(0x564342, 24).put(1, 16).put(2, 24).put(0, 1).put(0, 1).put(0, 5).put(0, 5).put(1, 4);
		b.put(0, 32).put(788 << 21 | 1, 32).put(0, 4).put(0, 1).put(0, 1).put(1, 1);
		b.put(0, 6).put(0, 16);
		b.put(0, 6).put(1, 16).put(0, 5).put(0, 2).put(5, 4);
		b.put(0, 6).put(1, 16).put(0, 24).put(32, 24).put(31, 24).put(0, 6).put(0, 8).put(1, 3).put(0, 1).put(1, 8);
		b.put(0, 6).put(0, 16).put(0, 1).put(0, 1).put(0, 2).put(0, 8).put(0, 8).put(0, 8);
		b.put(0, 6).put(0, 1).put(0, 16).put(0, 16).put(0, 8);
		return b.bytes();
	}

	/** A short block whose floor stands at y and whose residue holds 1.0 in bin 2. */
	static byte[] packet(int y) {
		Bits b = new Bits();
		b.put(0, 1).put(1, 1).put(y, 8).put(y, 8).put(0, 1);
		for (int bin = 0; bin < 32; bin++) {
			b.put(bin == 2 ? 1 : 0, 1);
		}
		return b.bytes();
	}

	static byte[] sample(int length, int loopStart, int loopEnd, byte[]... packets) {
		ByteReader out = new ByteReader(new byte[64 + packets.length * 16]);
		out.writeIntBigEndian(22050);
		out.writeIntBigEndian(length);
		out.writeIntBigEndian(loopStart);
		out.writeIntBigEndian(loopEnd);
		out.writeIntBigEndian(packets.length);
		for (byte[] packet : packets) {
			out.writeByte(packet.length);
			out.writeBytes(packet.length, packet);
		}
		return AudioArchive.bytes(out);
	}

	@Test
	public void decodesVorbisSamplesOfASoundBank() {
		SpriteData.initialized = false;
		byte[] sample = sample(96, 8, ~80, packet(255), packet(255), packet(255), packet(255));
		BitSet key = new BitSet();
		key.set(60);
		DownloadChunk patches = AudioArchive.of(null, AudioArchive.patch(6));
		ModelLoader waiting = RegionLoader2.loader.loadModel(1, patches);
		assertFalse(waiting.buildGroups(new ModelSource(null, AudioArchive.of(null, sample)), key));
		assertEquals(6, waiting.groupIds[60]);
		assertNull(waiting.faceTextures[60]);

		ModelLoader patch = RegionLoader2.loader.loadModel(1, patches);
		assertTrue(patch.buildGroups(new ModelSource(null, AudioArchive.of(setup(), sample)), key));
		assertEquals(0, patch.groupIds[60]);
		SampleBuffer decoded = patch.faceTextures[60].decodeSamples();

		assertEquals(22050, decoded.sampleRate);
		assertEquals(96, decoded.samples.length);
		assertEquals(8, decoded.startOffset);
		assertEquals(80, decoded.endOffset);
		assertTrue(decoded.looping);
		int loud = 0;
		for (int i = 0; i < 64; i++) {
			assertEquals(decoded.samples[i], decoded.samples[i + 32]);
			loud = Math.max(loud, Math.abs(decoded.samples[i]));
		}
		assertTrue(loud > 100);
	}
}
