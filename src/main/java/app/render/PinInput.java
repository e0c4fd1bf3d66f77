package app.render;

/**
 * The authenticator PIN typed on the login screen; it is parsed into Archive2.authCode on submit.
 */
public final class PinInput {
	public static String text = "";
}
