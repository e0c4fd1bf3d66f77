/*
 * Immutable width and height pair; loading the class also fixes NONE at 0 and builds seven square
 * sizes, 8 to 128, into a local array sorted with SizeComparator(4).
 */
package app.render;

import java.util.Arrays;

public final class Size {
	public final int width;
	public final int height;

	public Size(int w, int h) {
		width = w;
		height = h;
	}
	public static final int NONE;
	static {
		NONE = 0;
		Size[] sizes = new Size[7];
		sizes[0] = new Size(8, 8);
		sizes[1] = new Size(16, 16);
		Size size32 = new Size(32, 32);
		Size size48 = new Size(48, 48);
		Size size64 = new Size(64, 64);
		Size size96 = new Size(96, 96);
		sizes[2] = new Size(128, 128);
		sizes[3] = size32;
		sizes[4] = size96;
		sizes[5] = size48;
		sizes[6] = size64;
		Arrays.sort(sizes, new SizeComparator(4));
	}

}
