package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorPaletteTest {

	@Test
	public void rampRisesFromDarkBlueThroughBandsThatDoubleInLength() {
		new ColorPalette();
		int[] ramp = FrameSet.indices;
		assertEquals(2000, ramp.length);
		assertEquals(ModelVisibility.hslToRgb(240 / 360.0F, 0.075F), ramp[0]);
		assertTrue((ramp[0] & 255) > (ramp[0] >> 16 & 255));
		assertEquals(ModelVisibility.hslToRgb(60 / 360.0F, 15 * 0.425F / 16.0F + 0.075F), ramp[15]);
		assertEquals(ModelVisibility.hslToRgb(48 / 360.0F, 0.5F), ramp[16]);
		assertEquals(ramp[16], ramp[31]);
		assertNotEquals(ramp[31], ramp[32]);
		assertEquals(ModelVisibility.hslToRgb(0.0F, 0.5F), ramp[1999]);
		assertEquals(ramp[1024], ramp[1999]);
	}
}
