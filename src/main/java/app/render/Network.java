package app.render;

/** The codebase address of the launch config. */
public final class Network {
	public static String codebase;
}
