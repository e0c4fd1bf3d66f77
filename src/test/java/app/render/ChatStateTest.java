package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ChatStateTest {

	@Test
	public void scriptDefinitionDecodesOpsOperandsLocalsAndSwitchTables() {
		byte[] data = new Widget2Test.ScriptWriter(null)
				.op(0, -70000).string("abc").op(21).op(38).op(4000, 1).op(60, 1)
				.build(3, 2, 1, 4, new int[][] {{1, 2}, {-5, 6, 7, 8, 9, 10}});
		SpriteSet script = ChatState.parse(data);
		assertNull(script.name);
		assertArrayEquals(new int[] {0, 3, 21, 38, 4000, 60}, script.widths);
		assertArrayEquals(new int[] {-70000, 0, 0, 0, 1, 1}, script.heights);
		assertEquals("abc", script.labels[1]);
		assertEquals(3, script.frames);
		assertEquals(2, script.baseWidth);
		assertEquals(1, script.baseHeight);
		assertEquals(4, script.pieceCount);
		assertEquals(2, script.images.length);
		assertEquals(6, ((IntNode) script.images[1].findNode(-5)).value);
		assertEquals(10, ((IntNode) script.images[1].findNode(9)).value);
		assertNull(script.images[1].findNode(1));
	}
}
