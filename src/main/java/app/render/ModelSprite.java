package app.render;

/**
 * Palette sprite: one byte per pixel indexing palette, 0 meaning transparent. width and height
 * are the stored pixels, placed at offsetX/offsetY inside fullWidth by fullHeight.
 */
public class ModelSprite extends LinkedNode {
	public byte[] pixels;
	public int[] palette;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int fullWidth;
	public int fullHeight;

	public final void drawAt(int x, int y) {
		int[] clip = Raster.clip(x + this.offsetX, y + this.offsetY, this.width, this.height);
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
				int index = this.pixels[src++] & 255;
				if (index != 0) {
					Canvas.pixels[dst] = this.palette[index];
				}
				dst++;
			}
			src += srcSkip;
			dst += dstSkip;
		}
	}

	// Callers place and draw a sprite in one call under this name too.
	public final void setPosition(int x, int y) {
		drawAt(x, y);
	}

	// Raster's name for the same drawing; the title logo and hint arrow call it.
	public final void draw(int x, int y) {
		drawAt(x, y);
	}

	// Stretches the full sprite frame to w by h, sampling in 16.16 fixed point.
	public final void drawScaled(int x, int y, int w, int h) {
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
				int index = this.pixels[sx + sy * this.width] & 255;
				if (index != 0) {
					Canvas.pixels[px + py * Canvas.width] = this.palette[index];
				}
			}
		}
	}
}
