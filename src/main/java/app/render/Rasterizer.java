package app.render;

/**
 * Scanline triangle filler for the 3D scene. Coordinates are viewport pixels (0..width of the
 * context); a row starts at context.rowTable[y] in Canvas.pixels. Colours are 16-bit HSL values
 * looked up in RasterTables.colorPalette. Mode 1 tests and writes Canvas.depthBuffer, where 0 is
 * empty and smaller values are nearer.
 */
public final class Rasterizer {
	// Near and far planes of the stored depth, in scene units.
	static final float NEAR = 50.0F;
	static final float FAR = 10000.0F;

	public final RasterContext context;
	public final int mode;

	// Per-vertex attributes of the triangle being drawn: z, colour, u, v.
	final float[] ax = new float[3];
	final float[] ay = new float[3];
	final float[][] attr = new float[3][4];

	public Rasterizer(RasterContext context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	public final void drawFlatTriangle(int x1, int y1, int x2, int y2, int x3, int y3, float z1, float z2, float z3, int light1, int light2, int light3) {
		if (!context.smooth) {
			light2 = light3 = light1;
		}
		fill(x1, y1, x2, y2, x3, y3, z1, z2, z3, light1, light2, light3, 0, 0, 0, 0, 0, 0, null, 0, false);
	}

	public final void drawTexturedTriangle(int x1, int y1, int x2, int y2, int x3, int y3, float z1, float z2, float z3, int u1, int v1, int u2, int v2, int u3, int v3, int light1, int light2, int light3, int textureId, int size, int flags, int texFlags) {
		SpriteBank bank = context.spriteBank;
		int[] texels = bank != null ? bank.loadFrame(textureId) : null;
		if (texels == null) {
			// Not decoded yet: the face is drawn in the texture's average colour.
			int colour = bank != null ? bank.getDelay(textureId) : 0;
			int l1 = colour & ~127 | light1 & 127;
			int l2 = colour & ~127 | light2 & 127;
			int l3 = colour & ~127 | light3 & 127;
			fill(x1, y1, x2, y2, x3, y3, z1, z2, z3, l1, l2, l3, 0, 0, 0, 0, 0, 0, null, 0, false);
			return;
		}
		int texSize = bank.size;
		if (!context.smooth) {
			light2 = light3 = light1;
		}
		fill(x1, y1, x2, y2, x3, y3, z1, z2, z3, light1 & 127, light2 & 127, light3 & 127, u1, v1, u2, v2, u3, v3, texels, texSize, flags != 0);
	}

	final void fill(int x1, int y1, int x2, int y2, int x3, int y3, float z1, float z2, float z3, int c1, int c2, int c3, int u1, int v1, int u2, int v2, int u3, int v3, int[] texels, int texSize, boolean transparent) {
		ax[0] = x1; ay[0] = y1; set(attr[0], z1, c1, u1, v1);
		ax[1] = x2; ay[1] = y2; set(attr[1], z2, c2, u2, v2);
		ax[2] = x3; ay[2] = y3; set(attr[2], z3, c3, u3, v3);
		// Sort the vertices by y: a (top), b, c (bottom).
		int a = 0, b = 1, c = 2, t;
		if (ay[a] > ay[b]) { t = a; a = b; b = t; }
		if (ay[b] > ay[c]) { t = b; b = c; c = t; }
		if (ay[a] > ay[b]) { t = a; a = b; b = t; }
		int top = Math.max((int) ay[a], 0);
		int bottom = Math.min((int) ay[c], context.height - 1);
		if (top > bottom || ay[c] == ay[a]) {
			return;
		}
		int[] pixels = Canvas.pixels;
		float[] depth = mode == 1 ? Canvas.depthBuffer : null;
		int[] palette = RasterTables.colorPalette;
		float[] left = new float[4];
		float[] right = new float[4];
		for (int y = top; y <= bottom; y++) {
			// The long edge a-c gives one end of the span, a-b or b-c the other.
			float tLong = (y - ay[a]) / (ay[c] - ay[a]);
			float xl = ax[a] + (ax[c] - ax[a]) * tLong;
			lerp(left, attr[a], attr[c], tLong);
			float xr;
			if (y < ay[b] || ay[c] == ay[b]) {
				float d = ay[b] - ay[a];
				float tShort = d == 0 ? 0 : (y - ay[a]) / d;
				xr = ax[a] + (ax[b] - ax[a]) * tShort;
				lerp(right, attr[a], attr[b], tShort);
			} else {
				float tShort = (y - ay[b]) / (ay[c] - ay[b]);
				xr = ax[b] + (ax[c] - ax[b]) * tShort;
				lerp(right, attr[b], attr[c], tShort);
			}
			if (xl > xr) {
				float s = xl; xl = xr; xr = s;
				float[] f = left; left = right; right = f;
			}
			int start = Math.max((int) xl, 0);
			int end = Math.min((int) xr, context.width - 1);
			float width = xr - xl;
			int row = context.rowTable[y];
			for (int x = start; x <= end; x++) {
				float k = width == 0 ? 0 : (x - xl) / width;
				int index = row + x;
				if (depth != null) {
					float z = left[0] + (right[0] - left[0]) * k;
					float stored = storedDepth(z);
					float old = depth[index];
					if (old != 0.0F && stored >= old) {
						continue;
					}
					depth[index] = stored;
				}
				int colour = (int) (left[1] + (right[1] - left[1]) * k);
				if (texels == null) {
					pixels[index] = palette[colour & 0xFFFF];
				} else {
					int u = (int) (left[2] + (right[2] - left[2]) * k) & texSize - 1;
					int v = (int) (left[3] + (right[3] - left[3]) * k) & texSize - 1;
					int texel = texels[u + v * texSize];
					if (transparent && texel == 0) {
						continue;
					}
					// Lightness 0..127 scales each channel; 64 leaves it about as drawn.
					int scale = colour & 127;
					int r = Math.min(255, (texel >> 16 & 255) * scale >> 6);
					int g = Math.min(255, (texel >> 8 & 255) * scale >> 6);
					int bl = Math.min(255, (texel & 255) * scale >> 6);
					pixels[index] = r << 16 | g << 8 | bl;
				}
			}
		}
	}

	static void set(float[] out, float z, int colour, int u, int v) {
		out[0] = z;
		out[1] = colour;
		out[2] = u;
		out[3] = v;
	}

	static void lerp(float[] out, float[] from, float[] to, float t) {
		for (int i = 0; i < 4; i++) {
			out[i] = from[i] + (to[i] - from[i]) * t;
		}
	}

	// Maps view depth into (0, 1]: NEAR gives about 0, FAR gives 1.
	static float storedDepth(float z) {
		if (z < NEAR) {
			z = NEAR;
		}
		return Math.max(Float.MIN_VALUE, FAR / (FAR - NEAR) * (1.0F - NEAR / z));
	}
}
