package app.render;

/**
 * Interface part caches (panels, labels, icons) that the clear-all op empties.
 */
public final class UiRegistry {
	public static final NodeCache panelCache = new NodeCache(64, 0);
	public static final NodeCache labelCache = new NodeCache(64, 0);
	public static final NodeCache iconCache = new NodeCache(64, 0);
}
