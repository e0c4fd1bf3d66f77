package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.input.TouchPoint;
import app.render.codec.Message;
import com.dralerex.mobile.DralerexActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InterfaceTickTest {

	@Before
	public void setUp() {
		// no update-server or packet work in these ticks, only the in-game input and scripts
		GameClient.gameState = 30;
		GameClient.updateDeadline = Long.MAX_VALUE;
		WorldMapSectionType.cache = new ResourceLoader();
		MinimapBuilder.plane = SceneState.seed;
		// the camera follows the local player each tick
		SessionData.viewState = new Actor();
		GameClient.inputBuffer = new InputBuffer();
		GameClient.keyboardHandler = new KeyboardHandler();
		Attribute.canvasWidth = 765;
		Protocol.canvasHeight = 503;
		byte[] metrics = new byte[257];
		java.util.Arrays.fill(metrics, (byte) 6);
		metrics[256] = 10;
		Fonts.regular = new Font(metrics);
		TextDrawerTest.freshConnection();
	}

	@After
	public void tearDown() {
		GameClient.gameState = 0;
		GameClient.updateDeadline = 0L;
		WorldMapSectionType.cache = null;
		GameClient.rootInterface = -1;
		GameClient.menuOpen = false;
		GlyphRun.sharedSlot = null;
	}

	/** A touch as the activity reports it (button 1 a tap, 2 a long press), then one tick. */
	private static void touch(int x, int y, int button) {
		TouchPoint point = new TouchPoint(x, y);
		DataType.setMouseDown(point, button);
		DataType.setMouseClick(point);
		new GameClient().tickGame();
	}

	private static void queue(int script) {
		MenuEntry entry = new MenuEntry();
		entry.params = new Object[] {script};
		GameClient.eventQueue.addLast(entry);
	}

	@Test
	public void queuedScriptEventsRunInOrderOnTheTick() {
		Protocol.source = Widget2Test.archiveOf(
				new Widget2Test.ScriptWriter("set").op(0, 5).op(2, 40).op(21).build(0, 0, 0, 0, new int[0][]),
				new Widget2Test.ScriptWriter("add").op(1, 40).op(0, 1).op(4000).op(2, 40).op(21).build(0, 0, 0, 0, new int[0][]));
		SpriteSet.cache.clear();
		queue(0);
		queue(1);
		new GameClient().tickGame();
		assertEquals(6, BitMasks.buf2[40]);
		assertNull(GameClient.eventQueue.first());
	}

	@Test
	public void longPressOpensTheMenuAndATapRunsTheOptionTapped() {
		byte[] toggle = SortComparatorTest.legacyBox(new int[0][], new int[][] {{5, 40, 0}});
		// legacy button kind 4 (a toggle) with its label
		toggle[1] = 4;
		toggle = java.util.Arrays.copyOf(toggle, toggle.length + 7);
		System.arraycopy("Toggle".getBytes(), 0, toggle, toggle.length - 7, 6);
		World.interfaceLoader = new InterfaceLoader(InterfaceLoaderTest.archive(new byte[][] {toggle}), null, null, null, null);
		WorldSelectState.sprite = InterfaceLoaderTest.archive(new byte[][] {{0}});
		World.interfaceLoader.loadGroup(0);
		Config.collect(World.interfaceLoader.components[0], -1, 765, 503, false);
		// as an open-interface message sets it
		GameClient.rootInterface = 0;
		BitMasks.buf2[40] = 0;

		touch(5, 5, 2);
		assertTrue(GameClient.menuOpen);
		assertEquals(2, GameClient.menuOptionCount);
		assertEquals("Toggle", GameClient.menuActions[1]);
		assertNull(GameClient.controller.queue.pollFirst());

		// option 1 is the top row, under the title
		touch(ArrayCache.menuX + 4, ArrayCache.lastVersion + 35, 1);
		assertFalse(GameClient.menuOpen);
		Envelope sent = (Envelope) GameClient.controller.queue.pollFirst();
		assertEquals(ComponentType.ACTION_BUTTON, sent.handler);
		assertEquals(1, BitMasks.buf2[40]);

		// with no menu open a tap takes the top option at once
		touch(5, 5, 1);
		assertEquals(ComponentType.ACTION_BUTTON, ((Envelope) GameClient.controller.queue.pollFirst()).handler);
		assertEquals(0, BitMasks.buf2[40]);
	}

	@Test
	public void tapOnATextFieldFocusesItForTheKeysTyped() {
		SpriteFrame field = KeyboardHandlerTest.scriptMadeField();
		KeyboardHandler keys = GameClient.keyboardHandler;
		keys.deselect();
		Config.collect(World.interfaceLoader.components[0], -1, 765, 503, false);
		TextEditor editor = field.getSettings();
		editor.replaceText("ab");
		GameClient.rootInterface = 0;

		touch(39, 5, 1);
		assertSame(field, keys.target);
		keys.isCharAllowed('X');
		assertEquals("abX", editor.buffer.getText());

		// the interface pass draws the focused field: its caret, in the field's colour, after "abX"
		field.hueShift = 0xFFFFFF;
		int[] drawn = ServerMessageTest.drawRoot();
		int caret = 0;
		for (int y = 0; y < 30; y++) {
			caret += drawn[y * 100 + 18] == 0xFFFFFF ? 1 : 0;
		}
		assertTrue(caret > 0);

		// a drag back over it, the finger down: no click, and the held button selects from the caret
		DralerexActivity.scrolled = true;
		DataType.pressed = true;
		DataType.setMouseClick(new TouchPoint(7, 5));
		new GameClient().tickGame();
		DataType.pressed = DralerexActivity.scrolled = false;
		assertEquals(0, DataType.clickType);
		assertEquals(3, editor.acceptsChar);
		assertEquals(1, editor.caret);
	}
}
