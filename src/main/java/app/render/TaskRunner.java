/*
 * Runs a slice of a TaskCallable batch as a Callable, so several runners can split one batch.
 * handleOp serves script opcodes for field of view, zoom limits, viewport size limits, computed
 * viewport size and safe-area edges. It pops arguments from RegionLoader.spriteIds by lowering
 * ScriptState.stackPointer, pushes results by raising it, and returns 1 when it handled the opcode
 * and 2 otherwise.
 */
package app.render;

import android.graphics.Rect;

import com.dralerex.mobile.DralerexActivity;

import java.util.concurrent.Callable;

public final class TaskRunner implements Callable {
	public final int from;
	public final int to;
	public final TaskCallable[] batch;
	public static ModelSprite[] tasks;
	public static int batchSize;
	public static int taskCount;

	public TaskRunner(int from, int to, TaskCallable[] batch) {
		this.from = from;
		this.to = to;
		this.batch = batch;
	}

	/**
	 * Runs tasks from index from up to but not including to, and returns null.
	 */
	@Override
	public final Object call() {
		for (int index = this.from; index < this.to; index++) {
			this.batch[index].call();
		}

		return null;
	}

	public static int handleOp(int opcode) {
		if (opcode == 6200) {
			// Each value v becomes 2^(v/256 + 7) cast to short: 0 gives 128 and 256 gives 256,
			// while 2048 gives 32768, which wraps negative and so falls back to 256.
			ScriptState.stackPointer -= 2;
			GameClient.fieldOfViewLow = (short) (int) Math.pow(2.0, RegionLoader.spriteIds[ScriptState.stackPointer] / 256.0F + 7.0F);
			if (GameClient.fieldOfViewLow <= 0) {
				GameClient.fieldOfViewLow = 256;
			}

			GameClient.fieldOfViewHigh = (short) (int) Math.pow(2.0, RegionLoader.spriteIds[ScriptState.stackPointer + 1] / 256.0F + 7.0F);
			if (GameClient.fieldOfViewHigh <= 0) {
				GameClient.fieldOfViewHigh = 256;
			}

			return 1;
		} else if (opcode == 6201) {
			ScriptState.stackPointer -= 2;
			// Values are taken as raw shorts; a nonpositive low limit becomes 256 and a
			// nonpositive high limit becomes 320.
			GameClient.zoomLimitLow = (short) RegionLoader.spriteIds[ScriptState.stackPointer];
			if (GameClient.zoomLimitLow <= 0) {
				GameClient.zoomLimitLow = 256;
			}

			GameClient.zoomLimitHigh = (short) RegionLoader.spriteIds[ScriptState.stackPointer + 1];
			if (GameClient.zoomLimitHigh <= 0) {
				GameClient.zoomLimitHigh = 320;
			}

			return 1;
		} else if (opcode == 6202) {
			// Pops min width, max width, min height and max height. Nonpositive mins become 1 and
			// nonpositive maxes 32767, and a max below its min is raised to it, e.g. min 100 with
			// max 50 stores 100 for both.
			ScriptState.stackPointer -= 4;
			GameClient.minViewportWidth = (short) RegionLoader.spriteIds[ScriptState.stackPointer];
			if (GameClient.minViewportWidth <= 0) {
				GameClient.minViewportWidth = 1;
			}

			GameClient.maxViewportWidth = (short) RegionLoader.spriteIds[ScriptState.stackPointer + 1];
			if (GameClient.maxViewportWidth <= 0) {
				GameClient.maxViewportWidth = 32767;
			} else if (GameClient.maxViewportWidth < GameClient.minViewportWidth) {
				GameClient.maxViewportWidth = GameClient.minViewportWidth;
			}

			GameClient.minViewportHeight = (short) RegionLoader.spriteIds[ScriptState.stackPointer + 2];
			if (GameClient.minViewportHeight <= 0) {
				GameClient.minViewportHeight = 1;
			}

			GameClient.maxViewportHeight = (short) RegionLoader.spriteIds[ScriptState.stackPointer + 3];
			if (GameClient.maxViewportHeight <= 0) {
				GameClient.maxViewportHeight = 32767;
			} else if (GameClient.maxViewportHeight < GameClient.minViewportHeight) {
				GameClient.maxViewportHeight = GameClient.minViewportHeight;
			}

			return 1;
		} else if (opcode == 6203) {
			if (GameClient.viewportFrame != null) {
				// Pushes the width and height computed from the viewport frame's scale, or -1
				// twice when there is no viewport frame.
				CacheFileNames.computeViewport(0, 0, GameClient.viewportFrame.scaleX, false, GameClient.viewportFrame.scaleY);
				RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.computedViewportWidth;
				RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.computedViewportHeight;
			} else {
				RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
				RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
			}

			return 1;
		} else if (opcode == 6204) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.zoomLimitLow;
			RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.zoomLimitHigh;
			return 1;
		} else if (opcode == 6205) {
			// Pushes (log(fov) / RegionLoader.logOfTwo - 7) * 256, truncated toward zero, for each
			// field-of-view value.
			RegionLoader.spriteIds[ScriptState.stackPointer++] = (int) ((Math.log((double) GameClient.fieldOfViewLow) / RegionLoader.logOfTwo - 7.0) * 256.0);
			RegionLoader.spriteIds[ScriptState.stackPointer++] = (int) ((Math.log((double) GameClient.fieldOfViewHigh) / RegionLoader.logOfTwo - 7.0) * 256.0);
			return 1;
		} else if (opcode == 6220) {
			int inset = 0;
			// Safe-area insets are divided by the activity scale to get canvas pixels, and left
			// and right add 11; e.g. a left inset of 88 at scaleX 2.0 pushes 55. With no insets,
			// left and top push 0 and right and bottom push the full canvas width and height.
			Rect safeInsets = DralerexActivity.safeInsets;
			if (safeInsets != null) {
				inset = 11 + (int) ((double) safeInsets.left / GameShell.gameInstance.activity.scaleX);
			}
			RegionLoader.spriteIds[ScriptState.stackPointer++] = inset;

			return 1;
		} else if (opcode == 6221) {
			int inset = 0;
			Rect safeInsets = DralerexActivity.safeInsets;
			if (safeInsets != null) {
				inset = (int) ((double) safeInsets.top / GameShell.gameInstance.activity.scaleY);
			}
			RegionLoader.spriteIds[ScriptState.stackPointer++] = inset;

			return 1;
		} else if (opcode == 6222) {
			int inset = 0;
			Rect safeInsets = DralerexActivity.safeInsets;
			if (safeInsets != null) {
				inset = 11 + (int) ((double) safeInsets.right / GameShell.gameInstance.activity.scaleX);
			}
			RegionLoader.spriteIds[ScriptState.stackPointer++] = Attribute.canvasWidth - inset;

			return 1;
		} else if (opcode == 6223) {
			int inset = 0;
			Rect safeInsets = DralerexActivity.safeInsets;
			if (safeInsets != null) {
				inset = (int) ((double) safeInsets.bottom / GameShell.gameInstance.activity.scaleY);
			}
			RegionLoader.spriteIds[ScriptState.stackPointer++] = Protocol.canvasHeight - inset;

			return 1;
		} else {
			return 2;
		}
	}
}
