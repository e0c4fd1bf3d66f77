package app.render;

/**
 * Lock object that must exist before the client leaves its first game state.
 */
public final class Guard {
	public static final Object lock = new Object();
}
