package app.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import app.handlers.MessageHandler;

import com.dralerex.mobile.DralerexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardVisibilityListenerTest {

	private final int[] visible = {2400};

	private KeyboardVisibilityListener listener(float density) {
		View root = new View(RuntimeEnvironment.getApplication()) {
			@Override
			public void getWindowVisibleDisplayFrame(Rect r) {
				r.set(0, 0, 1080, visible[0]);
			}
		};
		root.layout(0, 0, 1080, 2400);
		KeyboardVisibilityListener listener = new KeyboardVisibilityListener();
		listener.rootView = root;
		listener.density = density;
		return listener;
	}

	@Test
	public void reportsShownKeyboardByHiddenHeightInDp() {
		DralerexActivity.keyboardVisible = false;
		KeyboardVisibilityListener listener = listener(3f);
		listener.listener = new MessageHandler(8);
		visible[0] = 1500;
		listener.onGlobalLayout();
		assertTrue(DralerexActivity.keyboardVisible);
		assertEquals(Boolean.TRUE, listener.wasOpen);

		visible[0] = 2400;
		listener.onGlobalLayout();
		assertFalse(DralerexActivity.keyboardVisible);

		// 900 px at density 7 is under 150 dp.
		KeyboardVisibilityListener dense = listener(7f);
		dense.listener = new MessageHandler(8);
		visible[0] = 1500;
		dense.onGlobalLayout();
		assertFalse(DralerexActivity.keyboardVisible);
		assertEquals(Boolean.FALSE, dense.wasOpen);

		KeyboardVisibilityListener unset = listener(3f);
		unset.onGlobalLayout();
		assertNull(unset.wasOpen);
		assertFalse(DralerexActivity.keyboardVisible);
	}
}
