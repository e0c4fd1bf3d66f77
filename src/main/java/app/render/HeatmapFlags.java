package app.render;

/**
 * Switch for the world-map heat overlay's kernel building.
 */
public final class HeatmapFlags {
	public static boolean enabled;
}
