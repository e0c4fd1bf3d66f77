package app.render;

/** How this client logs in, decided from the game variant at launch. */
public final class LoginConfig {
	public static LoginType loginType;
}
