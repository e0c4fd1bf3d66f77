package app.render;

/** Client-wide switches set at launch. */
public final class ClientFlags {
	public static boolean debug;
}
