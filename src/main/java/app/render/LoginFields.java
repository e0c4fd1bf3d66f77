package app.render;

/**
 * The three message lines shown on the login screen above the input boxes.
 */
public final class LoginFields {
	public static String email = "";
	public static String statusText = "";
	public static String hint = "";
}
