package app.render;

/**
 * Cache of decoded lookups that the clear-all op empties.
 */
public final class CachedLookups {
	public static final NodeCache cache = new NodeCache(64, 0);
}
