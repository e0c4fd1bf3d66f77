package app.render;

/**
 * The head icon sprites drawn above players, by icon index.
 */
public final class HeadIcons {
	public static Raster[] sprites;
}
