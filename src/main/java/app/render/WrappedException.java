package app.render;

/**
 * A client error on its way up: digest names where it passed ("client.init()" ...), and the
 * original exception is kept for the report. The statics describe the client that reports.
 */
public final class WrappedException extends RuntimeException {
	public static GameClient client;
	public static String clientSpec;
	public static int level;

	public String digest;
	public Throwable originalException;
}
