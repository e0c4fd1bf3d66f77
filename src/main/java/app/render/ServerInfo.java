package app.render;

/** Host of the world the next connection goes to (key 9, or the world picked from the list). */
public final class ServerInfo {
	public static String worldHost;
}
