package app.render;

/**
 * The six-digit authenticator code sent with the next login request; 0 when none was entered.
 */
public final class Archive2 {
	public static int authCode;
}
