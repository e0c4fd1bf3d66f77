package app.render;

/**
 * Camera helpers over the loaded terrain heights.
 */
public final class Landscape {

	/**
	 * Moves base by a divisor-th of the gap between current and target; e.g. target 160 from 0
	 * with divisor 16 gives 10.
	 */
	public static final int stepTowards(int target, int current, int divisor, int base) {
		return base + (target - current) / divisor;
	}

	/**
	 * Ground height under a world point (128 units per tile), blended between the tile's four
	 * corners. A bridge tile (flag 2 on level 1) is measured one level up.
	 */
	public static final int getBaseFloorHeight(int x, int z, int level) {
		int tileX = x >> 7;
		int tileZ = z >> 7;
		if (tileX < 0 || tileZ < 0 || tileX > 103 || tileZ > 103) {
			return 0;
		}
		int plane = level;
		if (plane < 3 && (TileData2.tileSettings[1][tileX][tileZ] & 2) == 2) {
			plane++;
		}
		int fx = x & 127;
		int fz = z & 127;
		int[][] heights = TileData2.tileHeights[plane];
		int south = heights[tileX][tileZ] * (128 - fx) + heights[tileX + 1][tileZ] * fx >> 7;
		int north = heights[tileX][tileZ + 1] * (128 - fx) + heights[tileX + 1][tileZ + 1] * fx >> 7;
		return south * (128 - fz) + north * fz >> 7;
	}
}
