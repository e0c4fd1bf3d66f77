package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SpriteBankTest {

	static byte[] record(int id, int mode, int speed, int flags, int... fileIds) {
		ByteReader out = new ByteReader(64);
		out.writeShortOrderA(id);
		out.writeByte(0);
		out.writeByte(fileIds.length);
		for (int f : fileIds) {
			out.writeShortOrderA(f);
		}
		for (int k = 0; k < 2; k++) {
			for (int f = 1; f < fileIds.length; f++) {
				out.writeByte(0);
			}
		}
		for (int f = 0; f < fileIds.length; f++) {
			out.writeIntBigEndian(flags);
		}
		out.writeByte(mode);
		out.writeByte(speed);
		return java.util.Arrays.copyOf(out.buffer, out.position);
	}

	// Texture 0 animates (mode 3) a grey first row tinted by its flags; texture 1 names a
	// frame file the archive lacks; texture 2 is still.
	static SpriteBank bank(double brightness) {
		byte[] pixels = new byte[64 * 64];
		java.util.Arrays.fill(pixels, (byte) 2);
		java.util.Arrays.fill(pixels, 0, 64, (byte) 1);
		byte[] sprite = GfxTestData.spritePack(64, 64, new int[] {0, 0x808080, 0x102030},
				new int[][] {{0, 0, 64, 64}}, new byte[][] {pixels});
		Archive records = GfxTestData.archive(new byte[][] {
				record(900, 3, 1, 0x03FF8040, 0), record(901, 0, 0, 0, 7), record(902, 0, 0, 0, 0)});
		Archive sprites = GfxTestData.archive(new byte[][] {sprite});
		return new SpriteBank(records, sprites, brightness, 64);
	}

	@Test
	public void decodesTintsAndScrollsAnimatedTextures() {
		SpriteBank bank = bank(1.0);
		assertEquals(900, bank.getDelay(0));
		assertNull(bank.loadFrame(1));
		int[] texels = bank.loadFrame(0);
		assertEquals(0x7f4020, texels[5]);
		assertEquals(0x102030, texels[64]);
		bank.applyAnimation(1);
		int[] moved = bank.loadFrame(0);
		assertEquals(0x102030, moved[5]);
		assertEquals(0x7f4020, moved[63 * 64 + 5]);
		bank.applyAnimation(1);
		bank.applyAnimation(1);
		assertEquals(0x7f4020, bank.loadFrame(0)[62 * 64 + 5]);
	}

	@Test
	public void fullCacheDropsTheLeastRecentlyUsedTexture() {
		SpriteBank bank = bank(1.0);
		bank.count = 1;
		assertNotNull(bank.loadFrame(0));
		assertNotNull(bank.loadFrame(2));
		assertNull(bank.entries[0].pixels);
		assertNotNull(bank.entries[2].pixels);
		bank.clearCache();
		assertNull(bank.entries[2].pixels);
		assertEquals(20, bank.count);
	}
}
