/*
 * Collects keyboard input from the CharFilter2 callbacks. Characters and key presses go into one
 * 128-slot ring of (code, char) events, which nextEvent reads back. The press and release
 * callbacks also update per-key flags and append to pressed and released lists, which the getters
 * copy out.
 */
package app.render;

public final class InputBuffer implements CharFilter2 {
	public char[] chars = new char[128];
	public int[] codes = new int[128];
	public boolean[] pressedFlags = new boolean[112];
	public boolean[] downFlags = new boolean[112];
	public boolean[] heldFlags = new boolean[112];
	public int[] pressedKeys = new int[128];
	public int pressedCount;
	public int[] releasedKeys = new int[128];
	public int releasedCount;
	public int readIndex;
	public int writeIndex;
	public int endIndex;
	public char currentChar;
	public int currentCode;
	public static int scratchX;
	public static int scratchY;

	@Override
	public boolean isCharAllowed(char c) {
		// The ring wraps by masking with 0x7f and keeps one slot empty, so at most 127 events can
		// wait; a write when the ring is full drops the event.
		int next = writeIndex + 1 & 0x7f;
		if (next != readIndex) {
			codes[writeIndex] = -1;
			chars[writeIndex] = c;
			writeIndex = next;
		}
		return false;
	}

	@Override
	public boolean isCodeAllowed(int key) {
		downFlags[key] = false;
		pressedFlags[key] = false;
		heldFlags[key] = true;
		releasedKeys[releasedCount++] = key;
		return true;
	}

	@Override
	public boolean isIndexAllowed(int index) {
		int next = writeIndex + 1 & 0x7f;
		if (next != readIndex) {
			codes[writeIndex] = index;
			chars[writeIndex] = '\0';
			writeIndex = next;
		}
		// The flags and the pressed list are updated even when the event itself was dropped.
		downFlags[index] = true;
		pressedFlags[index] = true;
		heldFlags[index] = false;
		pressedKeys[pressedCount++] = index;
		return true;
	}

	public boolean isDown(int key) {
		if (key < 0 || key >= 112) return false;
		return downFlags[key];

	}

	public int[] getPressedKeys() {
		int[] out = new int[pressedCount];
		for (int i = 0; i < pressedCount; i++) out[i] = pressedKeys[i];
		return out;
	}

	public int[] getReleasedKeys() {
		int[] out = new int[releasedCount];
		for (int i = 0; i < releasedCount; i++) out[i] = releasedKeys[i];
		return out;
	}

	public boolean nextEvent() {
		// Reading stops at endIndex, not writeIndex, so events written past it wait until endIndex
		// moves.
		if (endIndex == readIndex)
			return false;
		currentCode = codes[readIndex];
		currentChar = chars[readIndex];
		readIndex = readIndex + 1 & 0x7f;
		return true;
	}
}
