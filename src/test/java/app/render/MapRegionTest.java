package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MapRegionTest {

	@Test
	public void wallChangesAddAndClearTheSceneAndBothSidesOfCollision() {
		byte[][][] groups = new byte[7][][];
		for (int g = 0; g < 7; g++) {
			groups[g] = new byte[][] {{0}, {0}, {0}, {0}};
		}
		DownloadChunk savedDefs = ObjectDefinition.modelArchive;
		SceneRenderer savedScene = MinimapDrawer.minimapSprite;
		SessionData savedMap = GameClient.collisionMaps[0];
		ObjectDefinition.modelArchive = GfxTestData.store(null, null, groups);
		SceneRenderer scene = new SceneRenderer(4, 104, 104, TileData2.tileHeights);
		MinimapDrawer.minimapSprite = scene;
		int[][] flags = new int[104][104];
		GameClient.collisionMaps[0] = new SessionData(flags);
		try {
			MapRegion.changeLocation(0, 0, 20, 30, 3, 0, 0, 5);
			assertEquals(3, CacheFiles.getIdFromKey(scene.getWallKey(0, 20, 30)));
			assertEquals(128 | 65536, flags[20][30]);
			assertEquals(8 | 4096, flags[19][30]);
			MapRegion.changeLocation(0, 0, 40, 30, 3, 1, 0, 5);
			assertEquals(2 | 1024, flags[40][30]);
			assertEquals(32 | 16384, flags[40][31]);

			MapRegion.changeLocation(0, 0, 20, 30, -1, 0, 0, 0);
			assertEquals(0L, scene.getWallKey(0, 20, 30));
			assertEquals(0, flags[20][30]);
			assertEquals(0, flags[19][30]);
			MapRegion.changeLocation(0, 0, 40, 30, -1, 0, 0, 0);
			assertEquals(0, flags[40][30]);
			assertEquals(0, flags[40][31]);
			assertNotNull(scene.tiles[0][40][30]);
			assertNull(scene.tiles[0][40][30].movement);
			MapRegion.changeLocation(0, 0, 103, 30, 3, 0, 0, 5);
			assertNull(scene.tiles[0][103][30]);
		} finally {
			ObjectDefinition.modelArchive = savedDefs;
			MinimapDrawer.minimapSprite = savedScene;
			GameClient.collisionMaps[0] = savedMap;
			ObjectDefinition.locCache.clear();
		}
	}
}
