package app.render;

/**
 * Underlay floor ids of the map being built, per plane and tile; allocated and released by
 * LoadPhase around a scene build.
 */
public final class TileLayers {
	public static short[][][] underlayIds;
}
