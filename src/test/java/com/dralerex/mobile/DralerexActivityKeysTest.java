package com.dralerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.render.GameClient;
import app.render.InputBuffer;
import app.render.KeyboardHandler;
import app.render.ResourceLoader;
import app.render.WorldMapSectionType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DralerexActivityKeysTest {

	@After
	public void clearStatics() {
		GameClient.inputBuffer = null;
		GameClient.keyboardHandler = null;
		GameClient.gameState = 0;
		GameClient.updateDeadline = 0L;
		WorldMapSectionType.cache = null;
	}

	@Test
	public void keyPressReachesGameAfterTickSnapshot() {
		DralerexActivity activity = Robolectric.buildActivity(DralerexActivity.class).create().get();
		InputBuffer keys = new InputBuffer();
		GameClient.inputBuffer = keys;
		GameClient.keyboardHandler = new KeyboardHandler();
		// no loading, login or socket work in this tick: only its input snapshot
		GameClient.gameState = 1000;
		GameClient.updateDeadline = Long.MAX_VALUE;
		WorldMapSectionType.cache = new ResourceLoader();

		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertTrue(keys.isDown(96));
		assertTrue(keys.isDown(48));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		assertFalse(keys.isDown(48));
		assertFalse(keys.nextEvent());

		new GameClient().tickGame();
		assertTrue(keys.nextEvent());
		assertEquals(96, keys.currentCode);
		assertTrue(keys.nextEvent());
		assertEquals(48, keys.currentCode);
		assertTrue(keys.nextEvent());
		assertEquals(-1, keys.currentCode);
		assertEquals('a', keys.currentChar);
		assertFalse(keys.nextEvent());
	}
}
