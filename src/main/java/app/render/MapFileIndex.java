package app.render;

/**
 * Map file ids of the regions being loaded (terrain and object files), the definition caches the
 * clear-all op resets, and the size of the last item-name search.
 */
public final class MapFileIndex {
	public static int[] slots;
	public static int[] objectIds;
	public static final NodeCache cache = new NodeCache(64, 0);
	public static final NodeCache auxCache = new NodeCache(64, 0);
	public static int resultCount;
}
