package app.render;

/** Session id handed over by the launcher (JX_SESSION_ID). */
public final class SessionInfo {
	public static String sessionId;
}
