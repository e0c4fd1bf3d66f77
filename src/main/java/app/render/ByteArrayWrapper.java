package app.render;

import java.nio.ByteBuffer;

/**
 * Keeps unpacked archive files: large ones off the Java heap in a direct buffer, small ones as a
 * copy. Skeleton2.toByteArray reads either back. Also holds the clan channel the clan-channel
 * script ops (3850..) read.
 */
public final class ByteArrayWrapper {
	public static ConfigDefinition current;

	public static Object wrap(byte[] data) {
		if (data.length > 136) {
			PoolState state = new PoolState();
			state.buffer = ByteBuffer.allocateDirect(data.length);
			state.buffer.position(0);
			state.buffer.put(data);
			return state;
		}
		return data.clone();
	}
}
