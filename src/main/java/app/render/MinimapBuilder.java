package app.render;

/**
 * Builds the minimap image (MapRegion3.regionCache) of one plane of the built scene: 512 by 512
 * pixels, 4 per tile, tile (x, y) at column 48 + x * 4 and row 48 + (103 - y) * 4, the layout
 * MinimapDrawer.drawMinimap and DataType.paintObjects read and write.
 */
public final class MinimapBuilder {
	// Plane the image shows; -1 before the first build. The game tick rebuilds when the player's
	// plane differs.
	public static int plane = -1;

	public static void build(int plane) {
		MinimapBuilder.plane = plane;
		if (MapRegion3.regionCache == null) {
			MapRegion3.regionCache = new Raster(512, 512);
		}
		int[] pixels = MapRegion3.regionCache.pixels;
		java.util.Arrays.fill(pixels, 0);
		SceneRenderer scene = MinimapDrawer.minimapSprite;
		// Floors first: the minimap colour of the underlay, or of the overlay on a shaped tile
		// (0, a hidden overlay, leaves the tile black as the scene leaves it undrawn).
		for (int x = 0; x < 104; x++) {
			for (int y = 0; y < 104; y++) {
				Character tile = scene.tiles[plane][x][y];
				if (tile == null || tile.animation == null) {
					continue;
				}
				int colour = tile.animation.shape == 0 ? tile.animation.underlayRgb : tile.animation.overlayRgb;
				if (colour == 0) {
					continue;
				}
				int offset = (48 + (103 - y) * 4) * 512 + 48 + x * 4;
				for (int row = 0; row < 4; row++) {
					java.util.Arrays.fill(pixels, offset + row * 512, offset + row * 512 + 4, colour);
				}
			}
		}
		// Map scene sprites are drawn through Canvas, so it points at the image meanwhile.
		int[] savedPixels = Canvas.pixels;
		int savedWidth = Canvas.width;
		int savedHeight = Canvas.height;
		float[] savedDepth = Canvas.depthBuffer;
		int[] savedClip = new int[4];
		Canvas.saveClip(savedClip);
		Canvas.pixels = pixels;
		Canvas.width = 512;
		Canvas.height = 512;
		Canvas.depthBuffer = null;
		Canvas.setClip(0, 0, 512, 512);
		// Walls are red on interactive locs, light grey otherwise. A loc whose map element has a
		// sprite gets a marker at its tile (GameClient.markerX, drawn by drawMinimap).
		GameClient.markerCount = 0;
		for (int x = 0; x < 104; x++) {
			for (int y = 0; y < 104; y++) {
				DataType.paintObjects(plane, x, y, 0xeeeeee, 0xee0000);
				for (long key : new long[] {scene.getWallKey(plane, x, y), scene.getFloorKey(plane, x, y), scene.getDecorKey(plane, x, y)}) {
					int element = key == 0L ? -1 : MapZone2.loadDefinition(CacheFiles.getIdFromKey(key)).mapIconId;
					Raster sprite = element == -1 ? null : ScriptOps2.getOrCreateDef(element).getSprite();
					if (sprite != null) {
						GameClient.markerX[GameClient.markerCount] = x;
						GameClient.markerY[GameClient.markerCount] = y;
						GameClient.markerSprite[GameClient.markerCount++] = sprite;
					}
				}
			}
		}
		Canvas.pixels = savedPixels;
		Canvas.width = savedWidth;
		Canvas.height = savedHeight;
		Canvas.depthBuffer = savedDepth;
		Canvas.restoreClip(savedClip);
	}
}
