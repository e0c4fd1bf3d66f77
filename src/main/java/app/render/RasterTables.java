/*
 * Holds shared fixed-point lookup tables, a 65536-colour palette and one RasterContext that every
 * triangle draw goes through. The static block fills the reciprocal and sine/cosine tables and
 * creates two Rasterizers over that same context, and activeRasterizer picks which of them the
 * draw methods call. bindTarget points Canvas at a pixel buffer. rebuildRowTable then derives the
 * context size, centre and per-row offsets from the Canvas clip. setOrigin moves the centre using
 * those offsets, so rebuildRowTable must have run before it. The palette holds no colours until
 * buildHuePalette is called.
 */
package app.render;

public abstract class RasterTables {


	/**
	 * Filled only by buildHuePalette, where the index is hueStep * 128 + lightness step, so all
	 * 65536 entries are written and none is left zero.
	 */
	public static final int[] colorPalette = new int[65536];
	public static final int[] reciprocalTable = new int[512];
	public static final int[] reciprocal2048 = new int[2048];
	public static final int[] sinTable = new int[2048];
	public static final int[] cosTable = new int[2048];
	public static final RasterContext defaultContext;
	public static final Rasterizer softRasterizer;
	public static final Rasterizer fixedRasterizer;
	public static Rasterizer activeRasterizer;

	static {
		for (int index = 1; index < 512; index++) {
			// Index 0 stays 0, so nothing divides by zero; for example entry 3 is 32768 / 3 =
			// 10922.
			reciprocalTable[index] = 32768 / index;
		}
		for (int index = 1; index < 2048; index++) {
			// Same scheme with numerator 65536: entry 5 is 13107.
			reciprocal2048[index] = 65536 / index;
		}
		for (int index = 0; index < 2048; index++) {
			// Each entry is the sine or cosine of index times a fixed angle step, scaled by 65536
			// and truncated toward zero.
			double angle = index * 0.0030679615;
			sinTable[index] = (int) (Math.sin(angle) * 65536.0);
			cosTable[index] = (int) (Math.cos(angle) * 65536.0);
		}
		// Both rasterizers share this one context, so size and centre changes made later affect
		// whichever one is active; rowTable starts at 1024 rows and is grown by rebuildRowTable.
		RasterContext context = new RasterContext();
		context.integerMath = false;
		context.smooth     = true;
		context.bias       = 0;
		context.span       = 512;
		context.rowTable   = new int[1024];
		defaultContext = context;
		softRasterizer  = new Rasterizer(defaultContext, 0);
		fixedRasterizer = new Rasterizer(defaultContext, 1);
		activeRasterizer = softRasterizer;
	}

	// apply a gamma exponent to each 8-bit channel of an RGB value
	public static int applyGamma(int rgb, double gamma) {
		// Channels are divided by 256, so 255 maps just under 1, and results are truncated back to
		// integers; gamma 2 turns channel 128 into 0.25 * 256 = 64, while gamma 1 leaves each
		// channel unchanged.
		double r = Math.pow((rgb >> 16) / 256.0, gamma);
		double g = Math.pow((rgb >> 8 & 0xFF) / 256.0, gamma);
		double b = Math.pow((rgb & 0xFF) / 256.0, gamma);
		int gamma1 = (int) (b * 256.0);
		int gamma2 = (int) (g * 256.0);
		int gamma3 = (int) (r * 256.0);
		return (gamma3 << 16) + (gamma2 << 8) + gamma1;
	}

	// build the 65536-entry HSL-to-RGB colour palette, gamma-corrected, used by the software rasteriser
	public static void buildHuePalette(double gamma) {
		int index = 0;
		// The 512 steps split into 64 hues (upper bits) and 8 saturations (low 3 bits), each
		// offset by half a step; with 128 lightness steps this fills 512 * 128 = 65536 entries.
		for (int hueStep = 0; hueStep < 512; hueStep++) {
			double hue = (double) (hueStep >> 3) / 64.0 + 1.0 / 128.0;
			double sat = (double) (hueStep & 7) / 8.0 + 1.0 / 16.0;
			for (int lightIdx = 0; lightIdx < 128; lightIdx++) {
				double light = lightIdx / 128.0;
				double r = light;
				double g = light;
				double b = light;
				if (sat != 0.0) {
					// Standard HSL-to-RGB: q and p are the upper and lower channel bounds, and
					// each channel's hue is shifted by a third and wrapped into 0..1.
					double q = light < 0.5 ? light * (1.0 + sat) : light + sat - light * sat;
					double p = 2.0 * light - q;
					double tr = hue + 1.0 / 3.0;
					if (tr > 1.0) {
						tr--;
					}
					double tg = hue;
					double tb = hue - 1.0 / 3.0;
					if (tb < 0.0) {
						tb++;
					}
					// Piecewise ramp: rising through the first sixth, flat at q up to one half,
					// falling until two thirds, then p.
					if (tr * 6.0 < 1.0) {
						r = p + (q - p) * 6.0 * tr;
					} else if (tr * 2.0 < 1.0) {
						r = q;
					} else if (tr * 3.0 < 2.0) {
						r = p + (q - p) * (2.0 / 3.0 - tr) * 6.0;
					} else {
						r = p;
					}
					if (tg * 6.0 < 1.0) {
						g = p + (q - p) * 6.0 * tg;
					} else if (tg * 2.0 < 1.0) {
						g = q;
					} else if (tg * 3.0 < 2.0) {
						g = p + (q - p) * (2.0 / 3.0 - tg) * 6.0;
					} else {
						g = p;
					}
					if (tb * 6.0 < 1.0) {
						b = p + (q - p) * 6.0 * tb;
					} else if (tb * 2.0 < 1.0) {
						b = q;
					} else if (tb * 3.0 < 2.0) {
						b = p + (q - p) * (2.0 / 3.0 - tb) * 6.0;
					} else {
						b = p;
					}
				}
				int intr = (int) (r * 256.0);
				int intg = (int) (g * 256.0);
				int intb = (int) (b * 256.0);
				int rgb = (intr << 16) + (intg << 8) + intb;
				rgb = RasterTables.applyGamma(rgb, gamma);
				// Zero is replaced by 1 so no palette entry is 0; lightness step 0 gives black and
				// therefore stores 1.
				if (rgb == 0) {
					rgb = 1;
				}
				colorPalette[index++] = rgb;
			}
		}
	}

	public static void updateClipCenter() {
		RasterContext context = defaultContext;
		// The centre is the integer half of the size, and the clip edges are stored relative to
		// it; width 513 gives centerX 256, clipLeft -256 and clipRight 257.
		context.centerX = context.width  / 2;
		context.centerY = context.height / 2;
		context.clipLeft  = -context.centerX;
		context.clipRight  = context.width  - context.centerX;
		context.clipTop    = -context.centerY;
		context.clipBottom = context.height - context.centerY;
	}

	public static void setOrigin(int originX, int originY) {
		RasterContext context = defaultContext;
		// rowTable[0] is the Canvas pixel offset of the clip's top-left corner, filled by
		// rebuildRowTable; with Canvas.width 640 and offset 12810 this gives y 20 and x 10.
		int rowOffset = context.rowTable[0];
		int y = rowOffset / Canvas.width;
		int x = rowOffset - Canvas.width * y;
		// The origin is given in Canvas coordinates and stored relative to the clip corner; origin
		// (300, 200) with the corner above becomes centre (290, 180).
		context.centerX = originX - x;
		context.centerY = originY - y;
		context.clipLeft  = -context.centerX;
		context.clipRight  = context.width  - context.centerX;
		context.clipTop    = -context.centerY;
		context.clipBottom = context.height - context.centerY;
	}

	// Bind rasterizer target buffers
	public static void bindTarget(int[] pixels, int width, int height, float[] depth) {
		// Without a depth buffer the fixed rasterizer is swapped for the soft one; this method
		// never switches the other way.
		if (depth == null && activeRasterizer == fixedRasterizer) {
			activeRasterizer = softRasterizer;
		}
		// Throws NullPointerException if no rasterizer is active, before any Canvas state is
		// changed.
		activeRasterizer.getClass();
		Canvas.pixels = pixels;
		Canvas.width = width;
		Canvas.height = height;
		Canvas.depthBuffer = depth;
		Canvas.setClip(0, 0, width, height);
	}

	// Textured triangle dispatch
	public static void drawTexturedTriangle(int x1, int y1, int x2, int y2, int x3, int y3,
			float z1, float z2, float z3, int u1, int v1, int u2, int v2, int u3, int v3,
			int light1, int light2, int light3, int textureId, int size, int flags, int texFlags) {
		// Goes to whichever rasterizer is active at the moment of the call, which bindTarget may
		// have changed.
		activeRasterizer.drawTexturedTriangle(x1, y1, x2, y2, x3, y3, z1, z2, z3,
				u1, v1, u2, v2, u3, v3, light1, light2, light3, textureId, size, flags, texFlags);
	}

	// Flat triangle dispatch
	public static void drawFlatTriangle(int x1, int y1, int x2, int y2, int x3, int y3,
			float z1, float z2, float z3, int light1, int light2, int light3) {
		activeRasterizer.drawFlatTriangle(x1, y1, x2, y2, x3, y3, z1, z2, z3, light1, light2, light3);
	}

	public static void rebuildRowTable() {
		int left   = Canvas.clipLeft;
		int top    = Canvas.clipTop;
		int right  = Canvas.clipRight;
		int bottom = Canvas.clipBottom;
		RasterContext context = defaultContext;
		// The context size comes from the current Canvas clip fields, so those must be set before
		// this runs.
		context.width = right - left;
		context.height = bottom - top;
		RasterTables.updateClipCenter();
		// The table only grows, to the next power of two at or above the height, and is never
		// shrunk; rows past the height keep stale values.
		if (context.rowTable.length < context.height) {
			context.rowTable = new int[PowerOfTwoNode.nextPowerOfTwo(context.height)];
		}
		// Each row holds the pixel index of the clip's left edge on that line; clip left 10, top
		// 20 and Canvas.width 640 give 12810, then 13450.
		int offset = left + top * Canvas.width;
		for (int r = 0; r < context.height; r++) {
			context.rowTable[r] = offset;
			offset += Canvas.width;
		}
	}
}
