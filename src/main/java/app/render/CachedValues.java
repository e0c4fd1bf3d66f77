package app.render;

/**
 * Cache of decoded values that the clear-all op empties.
 */
public final class CachedValues {
	public static final NodeCache cache = new NodeCache(64, 0);
}
