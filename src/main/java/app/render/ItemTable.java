package app.render;

/**
 * Cache of item table entries that the clear-all op empties.
 */
public final class ItemTable {
	public static final NodeCache INSTANCE = new NodeCache(64, 0);
}
