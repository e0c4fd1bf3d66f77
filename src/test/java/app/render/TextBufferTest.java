package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextBufferTest {

	private static TextBuffer wrapped(int maxLines) {
		TextBuffer buffer = new TextBuffer();
		byte[] metrics = new byte[257];
		java.util.Arrays.fill(metrics, (byte) 6);
		metrics[256] = 10;
		buffer.metrics = new Font(metrics);
		buffer.lineHeight = 10;
		buffer.maxWidth = 40;
		buffer.wrapMode = maxLines;
		buffer.wordWrap = 1;
		return buffer;
	}

	@Test
	public void wordsWrapAtSpacesAndTheLineLimitDropsTheOverflow() {
		TextBuffer buffer = wrapped(3);
		assertEquals(11, (int) buffer.insert(0, 0, "aa bb cc dd").first);
		assertEquals(24, buffer.charAt(4).x);
		assertEquals(0, buffer.charAt(4).y);
		assertEquals(0, buffer.charAt(5).x);
		assertEquals(10, buffer.charAt(5).y);
		assertEquals(30, buffer.charAt(10).x);
		assertEquals(20, buffer.getHeight());

		assertEquals(7, buffer.moveLines(2, 1));
		assertEquals(2, buffer.moveLines(7, -1));

		assertEquals(17, (int) buffer.insert(11, 0, " ee ff gg hh").first);
		assertEquals("aa bb cc dd ee ff", buffer.getText());
		assertEquals(30, buffer.getHeight());
	}
}
