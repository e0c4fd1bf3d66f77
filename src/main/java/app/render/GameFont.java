package app.render;

/**
 * Font helpers for the overhead text effects.
 */
public final class GameFont {

	// One colour per character; a shorter table repeats from its start.
	public static int[] expandColors(int length, int[] colors) {
		int[] out = new int[length];
		for (int i = 0; i < length; i++) {
			out[i] = colors[i % colors.length];
		}
		return out;
	}
}
