package app.render;

/**
 * Bounds of the "can't log in" link on the username screen, set when the screen is drawn; null
 * until then.
 */
public final class Widget2Holder {
	public static Widget2 helpLink;
}
