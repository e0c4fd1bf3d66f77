package app.render;

/**
 * Base class for {@link LinkedNode} entries with a shared node cache.
 */
public abstract class PowerOfTwoNode extends LinkedNode {

	/** Shared node cache. */
	public static final NodeCache cache = new NodeCache(64, 0);

	/**
	 * Returns the smallest power-of-two value not less than {@code value}.
	 *
	 * @param value value to round up
	 * @return the next power of two, or {@code value} if it is already a power of two
	 */
	public static int nextPowerOfTwo(int value) {
		// Decrementing first keeps exact powers unchanged: 8 gives 8, 9 gives 16. Zero gives 0.
		--value;
		value |= value >>> 1;
		value |= value >>> 2;
		value |= value >>> 4;
		value |= value >>> 8;
		value |= value >>> 16;
		return value + 1;
	}

}
