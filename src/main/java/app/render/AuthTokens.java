package app.render;

/** Refresh token handed over by the launcher (JX_REFRESH_TOKEN). */
public final class AuthTokens {
	public static String refreshToken;
}
