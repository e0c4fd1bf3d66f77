package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MinimapBuildTest {

	static int px(int column, int row) {
		return MapRegion3.regionCache.pixels[column + row * 512];
	}

	@Test
	public void builtSceneGivesFloorColoursAndWallLinesAtTheDrawnTiles() {
		TileLayers.underlayIds = new short[4][104][104];
		RegionLoader.tileOverlays = new short[4][104][104];
		CacheFiles.overlayShapes = new byte[4][104][104];
		CacheEntry.overlayRotations = new byte[4][104][104];
		CacheFileNames.levelFlags = new int[4][105][105];
		CacheFileNames.levelBytes = new byte[4][105][105];
		TileData2.tileLighting = new int[105][105];
		CacheFiles.hueBuffer = new int[104];
		TileData2.saturationBuffer = new int[104];
		CacheWriter.scratch = new int[104];
		ComponentData.sharedValues = new int[104];
		ComponentType.intBuffers = new int[104];
		PolynomialSolver grey = new PolynomialSolver();
		grey.decode(new PacketBuffer(new byte[] {1, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0}));
		PolynomialSolver.cache.put(grey, 0L);
		RasterTables.buildHuePalette(1.0);

		PacketBuffer buffer = new PacketBuffer(ObjectSpawnTest.region());
		for (int plane = 0; plane < 4; plane++) {
			for (int dx = 0; dx < 64; dx++) {
				for (int dy = 0; dy < 64; dy++) {
					SessionData.decodeTile(buffer, plane, 40 + dx, 40 + dy, 40 + dx, 40 + dy, 0);
				}
			}
		}
		SessionData[] collision = new SessionData[4];
		for (int plane = 0; plane < 4; plane++) {
			collision[plane] = new SessionData(new int[104][104]);
		}
		SceneRenderer scene = new SceneRenderer(4, 104, 104, TileData2.tileHeights);
		ObjectSpawn.buildScene(scene, collision);
		ObjectDefinition wall = new ObjectDefinition();
		wall.mapSceneId = -1;
		ObjectDefinition.locCache.put(wall, 9L);
		scene.addWallObject(0, 50, 50, 0, new Model3(), null, 0, 0, Actor.packInfo(50, 50, 0, false, 9), 0);
		scene.addWallObject(0, 60, 55, 0, new Model3(), null, 0, 0, Actor.packInfo(60, 55, 0, true, 9), 1 << 6);
		MinimapDrawer.minimapSprite = scene;

		MinimapBuilder.build(0);
		int floor = scene.tiles[0][50][50].animation.underlayRgb;
		assertNotEquals(0, floor);
		assertEquals(floor, px(48 + 50 * 4 + 1, 48 + 53 * 4 + 1));
		assertEquals(0, px(48 + 51 * 4 + 1, 48 + 53 * 4 + 1));
		assertEquals(floor, px(48 + 50 * 4 + 1, 48 + 52 * 4 + 1));
		assertEquals(0, px(48 + 30 * 4 + 1, 48 + 53 * 4 + 1));
		assertEquals(0xee0000, px(48 + 50 * 4, 48 + 53 * 4 + 3));
		assertEquals(0xeeeeee, px(48 + 60 * 4 + 3, 48 + 48 * 4));
		assertEquals(floor, px(48 + 60 * 4 + 3, 48 + 48 * 4 + 1));
		assertEquals(0, MinimapBuilder.plane);

		MinimapBuilder.build(1);
		assertEquals(0, px(48 + 50 * 4 + 1, 48 + 53 * 4 + 1));
		PolynomialSolver.cache.clear();
		ObjectDefinition.locCache.clear();
	}
}
