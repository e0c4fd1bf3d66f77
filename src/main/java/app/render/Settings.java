package app.render;

/**
 * The language picked from the launch config.
 */
public final class Settings {
	public static Language language;
}
