package app.render;

/**
 * Cache of decoded tables that the clear-all op empties.
 */
public final class CachedTables {
	public static final NodeCache cache = new NodeCache(64, 0);
}
