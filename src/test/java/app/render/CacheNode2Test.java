package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CacheNode2Test {

	@Test
	public void varbitsReadAndWriteTheirBitsOfAVarp() {
		ItemDefinition.cache.clear();
		ItemDefinition.archive = LocLoaderTest.archive(LocLoaderTest.group(14,
				1, new byte[] {1, 0, 30, 4, 7, 0}, 2, new byte[] {1, 0, 30, 0, 31, 0}));
		BitMasks.buf2[30] = 0x30F;
		DataType.setVarbit(1, 9);
		assertEquals(0x39F, BitMasks.buf2[30]);
		assertEquals(9, CacheNode2.readBitField(1));
		DataType.setVarbit(1, 16);
		assertEquals(0x30F, BitMasks.buf2[30]);
		DataType.setVarbit(2, -5);
		assertEquals(0, BitMasks.buf2[30]);
		BitMasks.buf2[30] = -1;
		assertEquals(-1, CacheNode2.readBitField(2));
	}
}
