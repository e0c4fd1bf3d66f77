package app.render;

/**
 * RGB sprite. width by height pixels sit at offsetX/offsetY inside a frame of fullWidth by
 * fullHeight; a pixel of 0 is transparent.
 */
public class Raster extends LinkedNode {
	public int[] pixels;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int fullWidth;
	public int fullHeight;

	public Raster() {
	}

	public Raster(int width, int height) {
		this(width, height, new int[width * height]);
	}

	public Raster(int width, int height, int[] pixels) {
		this.width = this.fullWidth = width;
		this.height = this.fullHeight = height;
		this.pixels = pixels;
	}

	public final void draw(int x, int y) {
		this.drawAlpha(x, y, 256);
	}

	// The title screen draws through this name, as it does ModelSprite's.
	public final void drawAt(int x, int y) {
		this.draw(x, y);
	}

	// alpha is out of 256; 256 copies the sprite's pixels as they are.
	public final void drawAlpha(int x, int y, int alpha) {
		int[] clip = clip(x + this.offsetX, y + this.offsetY, this.width, this.height);
		if (clip == null) {
			return;
		}
		int src = clip[0];
		int srcSkip = clip[1];
		int dst = clip[2];
		int dstSkip = clip[3];
		int w = clip[4];
		int h = clip[5];
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int color = this.pixels[src++];
				if (color != 0) {
					if (alpha >= 256) {
						Canvas.pixels[dst] = color;
					} else {
						Canvas.blend(dst, color, alpha);
					}
				}
				dst++;
			}
			src += srcSkip;
			dst += dstSkip;
		}
	}

	// Clips a w by h block drawn at (x, y) to Canvas's clip: {first source pixel, source skip,
	// first target pixel, target skip, w, h}, or null when nothing is left. ModelSprite clips so too.
	static int[] clip(int x, int y, int w, int h) {
		int src = 0;
		int srcSkip = 0;
		if (y < Canvas.clipTop) {
			int cut = Canvas.clipTop - y;
			h -= cut;
			y = Canvas.clipTop;
			src += cut * w;
		}
		if (y + h > Canvas.clipBottom) {
			h = Canvas.clipBottom - y;
		}
		if (x < Canvas.clipLeft) {
			int cut = Canvas.clipLeft - x;
			w -= cut;
			x = Canvas.clipLeft;
			src += cut;
			srcSkip += cut;
		}
		if (x + w > Canvas.clipRight) {
			int cut = x + w - Canvas.clipRight;
			w -= cut;
			srcSkip += cut;
		}
		if (w <= 0 || h <= 0) {
			return null;
		}
		return new int[] {src, srcSkip, x + y * Canvas.width, Canvas.width - w, w, h};
	}

	public final void drawScaled(int x, int y, int w, int h) {
		this.drawScaledAlpha(x, y, w, h, 256);
	}

	// Stretches the whole frame (fullWidth by fullHeight) to w by h.
	public final void drawScaledAlpha(int x, int y, int w, int h, int alpha) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int stepX = (this.fullWidth << 16) / w;
		int stepY = (this.fullHeight << 16) / h;
		for (int dy = 0; dy < h; dy++) {
			int py = y + dy;
			if (py < Canvas.clipTop || py >= Canvas.clipBottom) {
				continue;
			}
			int sy = (dy * stepY >> 16) - this.offsetY;
			if (sy < 0 || sy >= this.height) {
				continue;
			}
			for (int dx = 0; dx < w; dx++) {
				int px = x + dx;
				if (px < Canvas.clipLeft || px >= Canvas.clipRight) {
					continue;
				}
				int sx = (dx * stepX >> 16) - this.offsetX;
				if (sx < 0 || sx >= this.width) {
					continue;
				}
				int color = this.pixels[sx + sy * this.width];
				if (color != 0) {
					if (alpha >= 256) {
						Canvas.pixels[px + py * Canvas.width] = color;
					} else {
						Canvas.blend(px + py * Canvas.width, color, alpha);
					}
				}
			}
		}
	}

	/**
	 * Draws the frame turned by angle (2048 units a turn) and scaled by scale / 4096, centred on
	 * (centerX, centerY).
	 */
	public final void drawRotated(int centerX, int centerY, int angle, int scale) {
		double radians = (double) (angle & 2047) * Math.PI / 1024.0D;
		int sin = (int) (Math.sin(radians) * 65536.0D * 4096.0D / (double) scale);
		int cos = (int) (Math.cos(radians) * 65536.0D * 4096.0D / (double) scale);
		int half = (int) Math.ceil(Math.sqrt((double) (this.fullWidth * this.fullWidth + this.fullHeight * this.fullHeight)) * (double) scale / 8192.0D);
		for (int dy = -half; dy <= half; dy++) {
			int py = centerY + dy;
			if (py < Canvas.clipTop || py >= Canvas.clipBottom) {
				continue;
			}
			for (int dx = -half; dx <= half; dx++) {
				int px = centerX + dx;
				if (px < Canvas.clipLeft || px >= Canvas.clipRight) {
					continue;
				}
				int sx = (dx * cos + dy * sin >> 16) + this.fullWidth / 2 - this.offsetX;
				int sy = (dy * cos - dx * sin >> 16) + this.fullHeight / 2 - this.offsetY;
				if (sx >= 0 && sy >= 0 && sx < this.width && sy < this.height) {
					int color = this.pixels[sx + sy * this.width];
					if (color != 0) {
						Canvas.pixels[px + py * Canvas.width] = color;
					}
				}
			}
		}
	}

	/**
	 * Draws the sprite turned by angle around its point (centerX, centerY), into the mask shape at
	 * (x, y): row r covers starts[r] for widths[r] pixels. This is how the minimap is drawn.
	 */
	public final void drawRotatedMask(int x, int y, int w, int h, int centerX, int centerY, int angle, int[] widths, int[] starts) {
		double radians = (double) angle * Math.PI / 1024.0D;
		int sin = (int) (Math.sin(radians) * 65536.0D);
		int cos = (int) (Math.cos(radians) * 65536.0D);
		int halfW = w / 2;
		int halfH = h / 2;
		for (int row = 0; row < h && row < starts.length; row++) {
			int py = y + row;
			if (py < Canvas.clipTop || py >= Canvas.clipBottom) {
				continue;
			}
			int dy = row - halfH;
			int from = starts[row];
			int to = from + widths[row];
			for (int col = from; col < to; col++) {
				int px = x + col;
				if (px < Canvas.clipLeft || px >= Canvas.clipRight) {
					continue;
				}
				int dx = col - halfW;
				int sx = centerX + (dx * cos + dy * sin >> 16);
				int sy = centerY + (dy * cos - dx * sin >> 16);
				if (sx >= 0 && sy >= 0 && sx < this.width && sy < this.height) {
					Canvas.pixels[px + py * Canvas.width] = this.pixels[sx + sy * this.width];
				}
			}
		}
	}

	// Colours every transparent pixel that touches an opaque one (4-neighbour) with color.
	public final void outline(int color) {
		int w = this.width;
		int h = this.height;
		int[] out = new int[w * h];
		int i = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = this.pixels[i];
				if (p == 0) {
					if (x > 0 && this.pixels[i - 1] != 0) {
						p = color;
					} else if (y > 0 && this.pixels[i - w] != 0) {
						p = color;
					} else if (x < w - 1 && this.pixels[i + 1] != 0) {
						p = color;
					} else if (y < h - 1 && this.pixels[i + w] != 0) {
						p = color;
					}
				}
				out[i++] = p;
			}
		}
		this.pixels = out;
	}

	// Interface sprites call outline and shadow by these names.
	public final void applyOutline(int color) {
		this.outline(color);
	}

	public final void applyTint(int color) {
		this.shadow(color);
	}

	// Drops a shadow one pixel down and right: transparent pixels below-right of opaque ones.
	public final void shadow(int color) {
		int w = this.width;
		for (int y = this.height - 1; y > 0; y--) {
			int row = y * w;
			for (int x = w - 1; x > 0; x--) {
				if (this.pixels[row + x] == 0 && this.pixels[row + x - 1 - w] != 0) {
					this.pixels[row + x] = color;
				}
			}
		}
	}
}
