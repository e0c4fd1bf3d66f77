package app.render;

/**
 * The archive health bar sprites are read from.
 */
public final class FontTableReaderContext {
	public static Archive context;
}
