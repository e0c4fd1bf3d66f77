package app.render;

/**
 * Cache of decoded records that the clear-all op empties.
 */
public final class CachedRecords {
	public static final NodeCache cache = new NodeCache(64, 0);
}
