package app.render;

/** Where the world list is fetched from (key 17). */
public final class WorldList {
	public static String url;
}
