package app.render;

/**
 * The scene's tile arrays: heights and settings (kept between builds), the scratch the scene build
 * fills (LoadPhase allocates and drops it), and the wall and decoration direction tables.
 */
public class TileData2 {
   // Corner heights, negative upward; one extra row and column.
   public static int[][][] tileHeights = new int[4][105][105];
   // Per-tile settings: 1 blocked, 2 bridge (plane 1 belongs to the plane below), 4 under a roof,
   // 8 drawn on plane 0.
   public static byte[][][] tileSettings = new byte[4][104][104];
   // Colour jitter of the next build, drifting between builds.
   public static int hueOffset;
   public static int lightnessOffset;
   public static int[] saturationBuffer;
   public static int[][] tileLighting;
   // The lowest plane that got a tile or a loc; 99 before the build.
   public static int lowestPlane = 99;

   // By orientation (west, north, east, south): the wall flag, the corner flag, and the way a
   // wall decoration is pushed off a straight and a diagonal wall.
   public static final int[] angleA = {1, 2, 4, 8};
   public static final int[] angleB = {16, 32, 64, 128};
   public static final int[] scaleX = {1, 0, -1, 0};
   public static final int[] scaleY = {0, -1, 0, 1};
   public static final int[] scaleX2 = {1, -1, -1, 1};
   public static final int[] scaleY2 = {-1, -1, 1, 1};
}
