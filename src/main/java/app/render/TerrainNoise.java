package app.render;

/**
 * Smooth value noise for ground heights where a map gives none: the blurred lattice noise of
 * FadeTask.blurAt, cosine-interpolated between lattice points scale units apart.
 */
public final class TerrainNoise {

	public static final int noise(int x, int y, int scale) {
		int cellX = x / scale;
		int fracX = x & scale - 1;
		int cellY = y / scale;
		int fracY = y & scale - 1;
		int south = blend(FadeTask.blurAt(cellX, cellY), FadeTask.blurAt(cellX + 1, cellY), fracX, scale);
		int north = blend(FadeTask.blurAt(cellX, cellY + 1), FadeTask.blurAt(cellX + 1, cellY + 1), fracX, scale);
		return blend(south, north, fracY, scale);
	}

	// Cosine blend: the weight of b runs from 0 to 65536 over half a turn (1024 table steps).
	public static final int blend(int a, int b, int frac, int scale) {
		int weight = 65536 - RasterTables.cosTable[frac * 1024 / scale] >> 1;
		return (weight * b >> 16) + (a * (65536 - weight) >> 16);
	}
}
