package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FontTest {

	@Test
	public void measuresWrapsAndAlignsTaggedText() {
		Font font = PixelGridTest.font();
		font.charWidths[' '] = 2;
		font.charWidths['<'] = 5;
		assertEquals(3 + 3 + 5, font.stringWidth("A<col=ff0000>A<lt>"));
		assertEquals("a<lt>b<gt>", Font.format("a<b>"));
		String[] out = new String[4];
		assertEquals(3, font.splitLines("AA AA AA", new int[] {8}, out));
		assertArrayEquals(new String[] {"AA", "AA", "AA", null}, out);
		assertEquals(2, font.splitLines("AA AA<br>A", new int[] {20}, out));
		assertEquals("AA AA", out[0]);

		PixelGrid grid = new PixelGrid(16, 12, null, false);
		assertEquals(2, font.drawWrapped("A A", 0, 0, 7, 12, 0xffffff, -1, 256, 1, 2, 5));
		int[] px = grid.pixels;
		assertEquals(0xffffff, px[2 + 3 * 16]);
		assertEquals(0xffffff, px[3 + 5 * 16]);
		assertEquals(0, px[1 + 3 * 16]);
		assertEquals(0, px[4 + 3 * 16]);
		assertEquals(0xffffff, px[3 + 8 * 16]);
		assertEquals(0, px[3 + 2 * 16]);
	}
}
