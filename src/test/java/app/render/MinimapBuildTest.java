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
		RasterTables.buildHuePalette(1.0);
		SessionData[] collision = ObjectSpawnTest.decodeRegion();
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
