package com.dralerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.m_2;

import app.common.ReviewManager;
import app.render.Call;
import app.render.DataType;
import app.render.GameVariant;
import app.render.Language;
import app.render.ReleaseChannel;
import app.render.TlsSocket;
import app.review.ReviewFailure;
import app.review.ReviewService;
import app.tasks.CompleteListener;
import app.tasks.Tasks;
import app.ui.LoggerConfig;
import app.ui2.LoginResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listeners.TaskQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DralerexActivityHostTest {

	@After
	public void clearStatics() {
		DralerexActivity.scrolled = false;
		DralerexActivity.scrollLocked = false;
		DralerexActivity.longPressed = false;
	}

	private static DralerexActivity created() {
		return Robolectric.buildActivity(DralerexActivity.class).create().get();
	}

	@Test
	public void reviewRequestFailsAsNotInstalledAndListenersRun() {
		DralerexActivity activity = created();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) {
			messages.add(item.type + " " + item.msg);
		}
		assertTrue(messages.toString(), messages.contains(Log.INFO + " ReviewService : requestInAppReview (" + activity.getPackageName() + ")"));
		assertTrue(messages.toString(), messages.contains(Log.ERROR + " ReviewService : Play Store app is either not installed or not the official version"));
		assertNotNull(activity.lifecycleHelper);
	}

	@Test
	public void reviewFlowLaunchesOnlyAfterSuccessfulRequest() {
		DralerexActivity activity = created();
		final List<Object> launched = new ArrayList<Object>();
		ReviewManager manager = new ReviewManager(new ReviewService(activity)) {
			@Override
			public Call launchReviewFlow(android.app.Activity a, Object ticket) {
				launched.add(ticket);
				return super.launchReviewFlow(a, ticket);
			}
		};
		Call failed = new Call();
		failed.complete = true;
		failed.connection = new ReviewFailure("-1: Review Error(-1): ");
		Call succeeded = new Call();
		succeeded.complete = true;
		for (Call task : new Call[] {failed, succeeded}) {
			((TaskQueue) task.finder).add(new CompleteListener(Tasks.mainExecutor, new LoginResultHandler(manager, activity)));
			((TaskQueue) task.finder).flush(task);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, launched.size());
	}

	@Test
	public void barStylesAppliedInOnCreate() {
		Window window = created().getWindow();
		assertEquals(0, window.getStatusBarColor());
		assertEquals(m_2.a, window.getNavigationBarColor());
		int flags = window.getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertFalse(window.isStatusBarContrastEnforced());
		assertFalse(window.isNavigationBarContrastEnforced());
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode);

		RuntimeEnvironment.setQualifiers("+night");
		assertEquals(m_2.b, created().getWindow().getNavigationBarColor());
	}

	private static MotionEvent touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
	}

	@Test
	public void touchesBecomeGameMouseEvents() {
		DralerexActivity activity = created();
		activity.scaleX = 2.0;
		activity.scaleY = 2.5;
		DralerexActivity.scrolled = true;
		DataType.clickState = 1;
		assertTrue(activity.onDown(touch(400f, 300f)));
		assertFalse(DralerexActivity.scrolled);
		assertEquals(0, DataType.clickState);
		assertEquals(1, DataType.clickButton);
		assertEquals(200, DataType.clickX);
		assertEquals(120, DataType.clickY);
		assertEquals(200, DataType.releaseX);
		assertEquals(120, DataType.mouseY);

		activity.onLongPress(touch(100f, 50f));
		assertEquals(2, DataType.clickButton);
		assertEquals(50, DataType.releaseX);
		assertEquals(20, DataType.releaseY);
		assertEquals(200, DataType.clickX);
		assertTrue(DralerexActivity.longPressed);

		DralerexActivity.scrollLocked = true;
		activity.onScroll(touch(0f, 0f), touch(60f, 60f), 1f, 1f);
		assertFalse(DralerexActivity.scrolled);
		assertEquals(200, DataType.mouseX);
		DralerexActivity.scrollLocked = false;
		activity.onScroll(touch(0f, 0f), touch(60f, 60f), 1f, 1f);
		assertTrue(DralerexActivity.scrolled);
		assertEquals(30, DataType.mouseX);
		assertEquals(24, DataType.clickY);
	}

	@Test
	public void fallbackConfigParsesForEveryKeyOnStartReads() {
		LoggerConfig config = DralerexActivity.defaultConfig();
		HashMap values = (HashMap) config.values;
		for (String key : new String[] {"5", "6", "7", "10", "12", "14", "15", "21"}) {
			Integer.parseInt((String) values.get(key));
		}
		for (String key : new String[] {"3", "9", "11", "17", "22", "codebase"}) {
			assertNotNull(key, values.get(key));
		}
		assertFalse(values.containsKey("25"));
		int language = Integer.parseInt((String) values.get("6"));
		assertTrue(language >= 0 && language < Language.all.length);
		int build = Integer.parseInt((String) values.get("7"));
		boolean known = false;
		for (ReleaseChannel channel : new ReleaseChannel[] {ReleaseChannel.live, ReleaseChannel.buildLive, ReleaseChannel.rc, ReleaseChannel.wip}) {
			known |= channel.id == build;
		}
		assertTrue(known);
		assertNotNull(TlsSocket.findByCode(GameVariant.values(), Integer.parseInt((String) values.get("10"))));
	}
}
