package app.render;

/**
 * Holds a counter that SpriteBank.resetState clears with the other per-session counters.
 */
public final class Animations {
	public static final class Animation2 {
		public static int counter;
	}
}
