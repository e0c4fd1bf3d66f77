package app.render;

/**
 * Cache of decoded entries that the clear-all op empties.
 */
public final class CachedEntries {
	public static final NodeCache cache = new NodeCache(64, 0);
}
