package app.render;

/**
 * Cache of formatted numbers that the clear-all op empties.
 */
public final class DigitFormat {
	public static final NodeCache cache = new NodeCache(64, 0);
}
