package app.render;

/**
 * Client-wide default mode read while decoding animation curves.
 */
public final class ClientDefaults {
	public static int mode;
}
