package app.render;

/**
 * Cache of decoded indexes that the clear-all op empties.
 */
public final class CachedIndexes {
	public static final NodeCache cache = new NodeCache(64, 0);
}
