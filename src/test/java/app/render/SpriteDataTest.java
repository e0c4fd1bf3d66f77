package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.font.FontTableReader;
import org.junit.Test;

public class SpriteDataTest {

	static int[] decode(PixelGrid book, FaceLinkTest.Bits bits, int count) {
		FontTableReader reader = new FontTableReader(5);
		reader.data = bits.bytes();
		int[] entries = new int[count];
		for (int i = 0; i < count; i++) {
			entries[i] = book.traverse(reader);
		}
		return entries;
	}

	@Test
	public void setupGivesSparseAndOrderedCodebooksTheirCodewords() {
		FaceLinkTest.Bits b = new FaceLinkTest.Bits();
		b.put(8, 4).put(11, 4).put(1, 8);
		b.put(0x564342, 24).put(1, 16).put(4, 24).put(0, 1).put(1, 1);
		b.put(1, 1).put(1, 5).put(0, 1).put(1, 1).put(0, 5).put(1, 1).put(1, 5).put(0, 4);
		b.put(0x564342, 24).put(1, 16).put(3, 24).put(1, 1).put(0, 5).put(1, 2).put(2, 2).put(0, 4);
		b.put(0, 6).put(0, 16);
		b.put(0, 6).put(1, 16).put(0, 5).put(0, 2).put(5, 4);
		b.put(0, 6).put(1, 16).put(0, 24).put(32, 24).put(31, 24).put(0, 6).put(0, 8).put(0, 3).put(0, 1);
		b.put(0, 6).put(0, 16).put(0, 1).put(0, 1).put(0, 2).put(0, 8).put(0, 8).put(0, 8);
		b.put(1, 6).put(0, 1).put(0, 16).put(0, 16).put(0, 8).put(1, 1).put(0, 16).put(0, 16).put(0, 8);
		SpriteData.readSetup(b.bytes());

		assertEquals(256, SpriteData.shortBlockSize);
		assertEquals(2048, SpriteData.longBlockSize);
		assertArrayEquals(new boolean[] {false, true}, SpriteData.blockFlags);
		assertArrayEquals(new int[] {2, 0, 3}, decode(SpriteData.decoders[0], new FaceLinkTest.Bits().put(1, 1).put(0, 2).put(2, 2), 3));
		assertArrayEquals(new int[] {2, 0, 1}, decode(SpriteData.decoders[1], new FaceLinkTest.Bits().put(3, 2).put(0, 1).put(1, 2), 3));
	}
}
