package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import org.junit.Test;

public class CursorHelperTest {

	@Test
	public void worldMapRecentresOnThePlayerInsideItsArea() {
		MapView view = new MapView();
		view.init(MapRegion2Test.worldMap(), null, null, null, new HashMap(), new ModelSprite[0]);
		WorldMapArea area = view.currentSection;
		assertEquals("main", area.internalName);
		assertEquals(5, view.centerX);
		MapView saved = Constants.mapView;
		Constants.mapView = view;
		try {
			Actor player = new Actor();
			SessionData.viewState = player;
			SceneState.seed = 0;
			Constants.mapBaseX = 3200;
			CacheFiles.mapBaseY = 3200;
			player.lastMouseX = 70 * 128 + 5;
			player.lastMouseY = 10 * 128;
			CursorHelper.updateCursor();
			assertSame(area, view.currentSection);
			assertEquals(710, view.getWorldX());
			assertEquals(1290, view.getWorldY());
			player.lastMouseX = 200 * 128;
			CursorHelper.updateCursor();
			assertEquals(710, view.getWorldX());
		} finally {
			Constants.mapView = saved;
		}
	}
}
