package app.render;

/** The game variant (key 10) and the launcher's access token (JX_ACCESS_TOKEN). */
public final class LaunchInfo {
	public static GameVariant game;
	public static String accessToken;
}
