package app.render;

/** The build the launch config names (key 7); its name goes into the cache file names. */
public final class BuildInfo {
	public static ReleaseChannel buildType;
}
