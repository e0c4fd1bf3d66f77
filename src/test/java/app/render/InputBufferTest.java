package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputBufferTest {

	@Test
	public void ringKeepsOrderAndDropsWhenFull() {
		InputBuffer input = new InputBuffer();
		input.isIndexAllowed(13);
		input.isCharAllowed('a');
		for (int i = 0; i < 200; i++) {
			input.isCharAllowed('z');
		}
		// One slot stays empty: 127 events fit, the rest are dropped.
		assertEquals(127, input.writeIndex);
		assertTrue(input.isDown(13));
		assertArrayEquals(new int[] {13}, input.getPressedKeys());

		input.endIndex = input.writeIndex;
		assertTrue(input.nextEvent());
		assertEquals(13, input.currentCode);
		assertEquals('\0', input.currentChar);
		assertTrue(input.nextEvent());
		assertEquals(-1, input.currentCode);
		assertEquals('a', input.currentChar);
		int rest = 0;
		while (input.nextEvent()) {
			rest++;
		}
		assertEquals(125, rest);

		input.isCodeAllowed(13);
		assertFalse(input.isDown(13));
		assertFalse(input.isDown(200));
		assertArrayEquals(new int[] {13}, input.getReleasedKeys());
	}
}
