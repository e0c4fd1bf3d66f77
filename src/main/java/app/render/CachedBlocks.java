package app.render;

/**
 * Cache of decoded blocks that the clear-all op empties.
 */
public final class CachedBlocks {
	public static final NodeCache cache = new NodeCache(64, 0);
}
