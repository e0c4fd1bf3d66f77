/*
 * powers[i] is the mask of the low i+1 bits, 2^(i+1) - 1; overflow makes powers[31] equal -1, with
 * all bits set.
 */
package app.render;

public abstract class BitMasks {
	public static final int[] powers = new int[32];
	public static final int[] buf1 = new int[5000];
	public static final int[] buf2 = new int[5000];
	public static ModelSprite cache;

	static {
		int value = 2;
		for (int i = 0; i < 32; i++) {
			powers[i] = -1 + value;
			value += value;
		}
	}
}
