package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorPalette2Test {

	static void near(int rgb, int r, int g, int b, int tolerance) {
		String at = Integer.toHexString(rgb);
		assertTrue(at, Math.abs((rgb >> 16 & 255) - r) <= tolerance);
		assertTrue(at, Math.abs((rgb >> 8 & 255) - g) <= tolerance);
		assertTrue(at, Math.abs((rgb & 255) - b) <= tolerance);
	}

	@Test
	public void fifteenBitColoursRoundTripThroughPackedHsl() {
		assertEquals(127, ColorPalette2.rgbTable[0x7fff]);
		assertEquals(0, ColorPalette2.rgbTable[0]);
		assertEquals(64 | 7 << 7, ColorPalette2.rgbTable[31 << 10]);
		near(ColorPalette2.paletteRgb[ColorPalette2.rgbTable[31 << 10]], 248, 20, 10, 12);
		near(ColorPalette2.paletteRgb[ColorPalette2.rgbTable[31 << 5]], 20, 248, 10, 16);
		near(ColorPalette2.paletteRgb[ColorPalette2.rgbTable[31]], 10, 20, 248, 16);
		near(ColorPalette2.paletteRgb[ColorPalette2.rgbTable[16 << 10 | 16 << 5 | 16]], 140, 140, 140, 16);
	}
}
