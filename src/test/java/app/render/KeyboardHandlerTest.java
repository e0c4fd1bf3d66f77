package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class KeyboardHandlerTest {

	@After
	public void dropTheClient() {
		GlyphRun.sharedSlot = null;
	}

	static SpriteFrame scriptMadeField() {
		World.interfaceLoader = new InterfaceLoader(InterfaceLoaderTest.archive(
				new byte[][] {InterfaceLoaderTest.component(0, InterfaceLoaderTest.NONE, 0, 0, 300, 200, 0, 0)}),
				null, null, null, null);
		byte[] metrics = new byte[257];
		java.util.Arrays.fill(metrics, (byte) 6);
		metrics[256] = 10;
		World.interfaceLoader.smallCache.put(new Font(metrics), 5);
		GameClient.keyboardHandler = new KeyboardHandler();
		GlyphRun.sharedSlot = GameTestData.shell();
		GameClient.frameTime = 3;

		byte[] script = new Widget2Test.ScriptWriter("field")
				.op(0, 0).op(0, 12).op(0, 0).op(100, 1)
				.op(0, 5).op(1113, 1)
				.op(0, 40).op(0, 30).op(0, 0).op(0, 0).op(1001, 1)
				.op(0, 1).op(1140, 1).op(21)
				.build(0, 0, 0, 0, new int[0][]);
		MenuEntry entry = new MenuEntry();
		entry.params = new Object[] {0};
		ScriptState.stackPointer = 0;
		Widget2.executeScript(entry, ChatState.parse(script), 500000, 0);
		SpriteFrame field = World.interfaceLoader.getComponentById(0).children[0];
		InterfaceProcessor.process(0);
		return field;
	}

	@Test
	public void textFieldMadeByScriptIsEditedThroughKeyEvents() {
		SpriteFrame field = scriptMadeField();
		assertEquals(12, field.kind);
		KeyboardHandler keys = GameClient.keyboardHandler;
		assertSame(field, keys.target);
		TextEditor editor = field.getSettings();
		assertTrue(editor.handleTouch);

		for (char c : "Hi!".toCharArray()) {
			keys.isCharAllowed(c);
		}
		keys.isIndexAllowed(96);
		keys.isCharAllowed('X');
		assertEquals("HiX!", editor.buffer.getText());
		assertEquals(3, editor.caret);
		keys.isIndexAllowed(85);
		keys.isIndexAllowed(101);
		assertEquals("Hi", editor.buffer.getText());

		keys.isIndexAllowed(82);
		keys.isIndexAllowed(48);
		keys.isCodeAllowed(82);
		keys.isCharAllowed('Z');
		assertEquals("Z", editor.buffer.getText());

		keys.isCharAllowed('\u0001');
		keys.isIndexAllowed(13);
		assertNull(keys.target);
		keys.isCharAllowed('Q');
		assertEquals("Z", editor.buffer.getText());
	}

	@Test
	public void touchOnALaidOutFieldPlacesTheCaretAndADoubleTapSelectsTheWord() {
		SpriteFrame field = scriptMadeField();
		Config.collect(World.interfaceLoader.components[0], -1, 300, 200, false);
		TextEditor editor = field.getSettings();
		assertEquals(40, editor.moveCaret);
		assertEquals(30, editor.notifyRedraw);
		editor.buffer.maxWidth = 40;
		editor.buffer.wrapMode = 3;
		editor.replaceText("aa bb cc dd");

		editor.onTouch(13, 12, false, false);
		assertEquals(7, editor.caret);
		assertEquals(7, editor.acceptsChar);
		editor.onTouch(13, 12, false, false);
		assertEquals(6, editor.acceptsChar);
		assertEquals(8, editor.caret);
		editor.onTouch(100, 5, false, false);
		assertEquals(11, editor.caret);
	}
}
