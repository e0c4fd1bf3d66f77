package app.render;

/**
 * Cache of loaded font tables that the clear-all op empties.
 */
public final class FontTable {
	public static final NodeCache INSTANCE = new NodeCache(64, 0);
}
