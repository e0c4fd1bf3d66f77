package app.render;

import java.nio.ByteBuffer;

/**
 * An unpacked file kept off the Java heap in a direct buffer. The static holds the player marker
 * sprites drawn above players.
 */
public final class PoolState {
	public static Raster[] markers;

	public ByteBuffer buffer;
}
