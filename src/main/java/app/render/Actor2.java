package app.render;

/**
 * Whether taps (click type 4) are ignored by the title and login screens.
 */
public final class Actor2 {
	public static boolean tapDisabled;
}
