package app.render;

/**
 * The shared 2D drawing target: whichever pixel buffer is bound here receives every fill, line and
 * sprite draw, inside the clip rectangle (left/top inclusive, right/bottom exclusive).
 */
public final class Canvas {
	public static int[] pixels;
	public static int width;
	public static int height;
	// One depth value per pixel when the depth-tested rasterizer is in use, else null.
	public static float[] depthBuffer;
	public static int clipLeft = 0;
	public static int clipTop = 0;
	public static int clipRight = 0;
	public static int clipBottom = 0;

	public static void setClip(int left, int top, int right, int bottom) {
		if (left < 0) {
			left = 0;
		}
		if (top < 0) {
			top = 0;
		}
		if (right > width) {
			right = width;
		}
		if (bottom > height) {
			bottom = height;
		}
		clipLeft = left;
		clipTop = top;
		clipRight = right;
		clipBottom = bottom;
	}

	public static void setBounds(int left, int top, int right, int bottom) {
		setClip(left, top, right, bottom);
	}

	// Clears the depth values inside the clip so a new scene draw starts from the far plane.
	public static void resetBounds() {
		float[] depth = depthBuffer;
		if (depth == null) {
			return;
		}
		for (int y = clipTop; y < clipBottom; y++) {
			int row = y * width;
			for (int x = clipLeft; x < clipRight; x++) {
				depth[row + x] = 0.0F;
			}
		}
	}

	// Narrows the clip to its overlap with the rectangle; it never widens.
	public static void intersectClip(int left, int top, int right, int bottom) {
		if (clipLeft < left) {
			clipLeft = left;
		}
		if (clipTop < top) {
			clipTop = top;
		}
		if (clipRight > right) {
			clipRight = right;
		}
		if (clipBottom > bottom) {
			clipBottom = bottom;
		}
	}

	public static void saveClip(int[] out) {
		out[0] = clipLeft;
		out[1] = clipTop;
		out[2] = clipRight;
		out[3] = clipBottom;
	}

	public static void restoreClip(int[] saved) {
		clipLeft = saved[0];
		clipTop = saved[1];
		clipRight = saved[2];
		clipBottom = saved[3];
	}

	public static void clear() {
		int n = width * height;
		for (int i = 0; i < n; i++) {
			pixels[i] = 0;
		}
		if (depthBuffer != null) {
			for (int i = 0; i < n; i++) {
				depthBuffer[i] = 0.0F;
			}
		}
	}

	public static void fillRect(int x, int y, int w, int h, int color) {
		fill(x, y, w, h, color, -1);
	}

	// alpha is the weight of color out of 256; the rest keeps the pixel underneath.
	public static void fillRectAlpha(int x, int y, int w, int h, int color, int alpha) {
		fill(x, y, w, h, color, alpha);
	}

	// alpha -1 writes color as it is; else blends it in with that weight.
	private static void fill(int x, int y, int w, int h, int color, int alpha) {
		if (x < clipLeft) {
			w -= clipLeft - x;
			x = clipLeft;
		}
		if (y < clipTop) {
			h -= clipTop - y;
			y = clipTop;
		}
		if (x + w > clipRight) {
			w = clipRight - x;
		}
		if (y + h > clipBottom) {
			h = clipBottom - y;
		}
		int inverse = 256 - alpha;
		int r = (color >> 16 & 255) * alpha;
		int g = (color >> 8 & 255) * alpha;
		int b = (color & 255) * alpha;
		int skip = width - w;
		int index = x + y * width;
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				if (alpha < 0) {
					pixels[index++] = color;
				} else {
					int under = pixels[index];
					int nr = (under >> 16 & 255) * inverse + r >> 8;
					int ng = (under >> 8 & 255) * inverse + g >> 8;
					int nb = (under & 255) * inverse + b >> 8;
					pixels[index++] = nr << 16 | ng << 8 | nb;
				}
			}
			index += skip;
		}
	}

	public static void drawRect(int x, int y, int w, int h, int color) {
		drawHorizontalLine(x, y, w, color);
		drawHorizontalLine(x, y + h - 1, w, color);
		drawVerticalLine(x, y, h, color);
		drawVerticalLine(x + w - 1, y, h, color);
	}

	public static void drawHorizontalLine(int x, int y, int length, int color) {
		hLine(x, y, length, color, -1);
	}

	public static void drawVerticalLine(int x, int y, int length, int color) {
		vLine(x, y, length, color, -1);
	}

	public static void drawHLineAlpha(int x, int y, int length, int color, int alpha) {
		hLine(x, y, length, color, alpha);
	}

	public static void drawVLineAlpha(int x, int y, int length, int color, int alpha) {
		vLine(x, y, length, color, alpha);
	}

	// alpha -1 writes color as it is; else blends it in with that weight.
	private static void hLine(int x, int y, int length, int color, int alpha) {
		if (y < clipTop || y >= clipBottom) {
			return;
		}
		if (x < clipLeft) {
			length -= clipLeft - x;
			x = clipLeft;
		}
		if (x + length > clipRight) {
			length = clipRight - x;
		}
		int index = x + y * width;
		for (int i = 0; i < length; i++) {
			if (alpha < 0) {
				pixels[index + i] = color;
			} else {
				blend(index + i, color, alpha);
			}
		}
	}

	private static void vLine(int x, int y, int length, int color, int alpha) {
		if (x < clipLeft || x >= clipRight) {
			return;
		}
		if (y < clipTop) {
			length -= clipTop - y;
			y = clipTop;
		}
		if (y + length > clipBottom) {
			length = clipBottom - y;
		}
		int index = x + y * width;
		for (int i = 0; i < length; i++) {
			if (alpha < 0) {
				pixels[index + i * width] = color;
			} else {
				blend(index + i * width, color, alpha);
			}
		}
	}

	static void blend(int index, int color, int alpha) {
		int inverse = 256 - alpha;
		int under = pixels[index];
		pixels[index] = ((color & 16711935) * alpha + (under & 16711935) * inverse & -16711936)
				+ ((color & 65280) * alpha + (under & 65280) * inverse & 16711680) >>> 8;
	}

	// Steps along the longer axis in 16.16 fixed point.
	public static void drawLine(int x1, int y1, int x2, int y2, int color) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		if (dy == 0) {
			if (dx >= 0) {
				drawHorizontalLine(x1, y1, dx + 1, color);
			} else {
				drawHorizontalLine(x2, y1, 1 - dx, color);
			}
			return;
		}
		if (dx == 0) {
			if (dy >= 0) {
				drawVerticalLine(x1, y1, dy + 1, color);
			} else {
				drawVerticalLine(x1, y2, 1 - dy, color);
			}
			return;
		}
		if (Math.abs(dx) > Math.abs(dy)) {
			if (dx < 0) {
				dx = -dx;
				dy = -dy;
				int t = x1;
				x1 = x2;
				x2 = t;
				y1 = y2;
			}
			steps(x1, x2, y1, (dy << 16) / dx, true, color);
		} else {
			if (dy < 0) {
				dx = -dx;
				dy = -dy;
				int t = y1;
				y1 = y2;
				y2 = t;
				x1 = x2;
			}
			steps(y1, y2, x1, (dx << 16) / dy, false, color);
		}
	}

	// One pixel for each a from a1 to a2 on the longer axis (x where xMajor), the other axis
	// starting at b1 and moving by step each pixel.
	private static void steps(int a1, int a2, int b1, int step, boolean xMajor, int color) {
		int fb = (b1 << 16) + 32768;
		for (int a = a1; a <= a2; a++) {
			int b = fb >> 16;
			int x = xMajor ? a : b;
			int y = xMajor ? b : a;
			if (x >= clipLeft && x < clipRight && y >= clipTop && y < clipBottom) {
				pixels[x + y * width] = color;
			}
			fb += step;
		}
	}

	// Fills the disc of the given radius around (x, y); alpha 256 is opaque.
	public static void fillCircle(int x, int y, int radius, int color, int alpha) {
		int top = y - radius;
		if (top < clipTop) {
			top = clipTop;
		}
		int bottom = y + radius + 1;
		if (bottom > clipBottom) {
			bottom = clipBottom;
		}
		int r2 = radius * radius;
		for (int row = top; row < bottom; row++) {
			int dy = row - y;
			int half = (int) Math.sqrt((double) (r2 - dy * dy));
			int left = x - half;
			if (left < clipLeft) {
				left = clipLeft;
			}
			int right = x + half + 1;
			if (right > clipRight) {
				right = clipRight;
			}
			int index = left + row * width;
			for (int col = left; col < right; col++) {
				if (alpha >= 256) {
					pixels[index++] = color;
				} else {
					blend(index++, color, alpha);
				}
			}
		}
	}

	// Blends row by row from topColor at y to bottomColor at y + h.
	public static void fillGradient(int x, int y, int w, int h, int topColor, int bottomColor) {
		if (h <= 0) {
			return;
		}
		int shade = 0;
		int step = 65536 / h;
		if (x < clipLeft) {
			w -= clipLeft - x;
			x = clipLeft;
		}
		if (y < clipTop) {
			shade += (clipTop - y) * step;
			h -= clipTop - y;
			y = clipTop;
		}
		if (x + w > clipRight) {
			w = clipRight - x;
		}
		if (y + h > clipBottom) {
			h = clipBottom - y;
		}
		int skip = width - w;
		int index = x + y * width;
		for (int row = 0; row < h; row++) {
			int weight = 65536 - shade >> 8;
			int inverse = shade >> 8;
			int color = ((topColor & 16711935) * weight + (bottomColor & 16711935) * inverse & -16711936)
					+ ((topColor & 65280) * weight + (bottomColor & 65280) * inverse & 16711680) >>> 8;
			for (int col = 0; col < w; col++) {
				pixels[index++] = color;
			}
			index += skip;
			shade += step;
		}
	}

	/**
	 * Paints black the part of each row that a shaped mask covers: row r runs from
	 * x + starts[r] for widths[r] pixels. Used where the minimap would show nothing.
	 */
	public static void drawMask(int x, int y, int[] widths, int[] starts) {
		int index = x + y * width;
		for (int row = 0; row < starts.length; row++) {
			int py = y + row;
			if (py >= clipTop && py < clipBottom) {
				int from = x + starts[row];
				int to = from + widths[row];
				for (int px = from; px < to; px++) {
					if (px >= clipLeft && px < clipRight) {
						pixels[index + starts[row] + px - from] = 0;
					}
				}
			}
			index += width;
		}
	}
}
