package app.render;

/**
 * The language picked from the launch config, and the settings of the running session whose name
 * selects the store to load.
 */
public final class Settings {
	public static Language language;
	public static UserPreferences current = TileView.preferences;
}
