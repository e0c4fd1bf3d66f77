package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MinimapDrawerTest {

	// An 8x8 minimap mask whose left column is opaque: the map shows through columns 1..7; the
	// player stands at tile (50, 50), the minimap in its normal mode.
	static SpriteFrame component() {
		Actor player = new Actor();
		player.lastMouseX = 50 * 128;
		player.lastMouseY = 50 * 128;
		SessionData.viewState = player;
		GameClient.renderMode = 0;
		Raster shape = new Raster(8, 8);
		for (int row = 0; row < 8; row++) {
			shape.pixels[row * 8] = 1;
		}
		World.interfaceLoader = new InterfaceLoader(null, null, null, null, null);
		World.interfaceLoader.largeCache.put(shape, 7L);
		SpriteFrame component = new SpriteFrame();
		component.frameIndex = 7;
		return component;
	}

	@Test
	public void mapImageTurnsWithTheCameraInsideTheMaskAroundThePlayer() {
		Raster map = new Raster(512, 512);
		java.util.Arrays.fill(map.pixels, 0x336699);
		map.pixels[251 + 264 * 512] = 0xff0000;
		map.pixels[245 + 264 * 512] = 0x00ff00;
		MapRegion3.regionCache = map;
		GameClient.markerCount = 0;
		GameClient.npcCount = 0;
		GameClient.hintType = 0;
		GameClient.destinationX = 0;
		EntityTables.entityCount = 0;
		SpriteFrame component = component();
		PixelGrid grid = new PixelGrid(16, 16, null, false);
		int[] px = grid.pixels;

		GameClient.cameraYaw = 2048;
		GameClient.drawn[3] = false;
		MinimapDrawer.drawMinimap(4, 4, 3, component);
		assertTrue(GameClient.drawn[3]);
		assertEquals(0xff0000, px[11 + 8 * 16]);
		assertEquals(0x336699, px[5 + 4 * 16]);
		assertEquals(0, px[4 + 8 * 16]);
		assertEquals(0, px[12 + 8 * 16]);
		assertEquals(0xffffff, px[8 + 8 * 16]);

		GameClient.cameraYaw = 1024;
		MinimapDrawer.drawMinimap(4, 4, 3, component);
		assertEquals(0x00ff00, px[11 + 8 * 16]);

		GameClient.renderMode = 2;
		try {
			MinimapDrawer.drawMinimap(4, 4, 3, component);
		} finally {
			GameClient.renderMode = -1;
		}
		assertEquals(0, px[11 + 8 * 16]);
		assertEquals(0, px[8 + 8 * 16]);
	}

	// The interface pass hands a tap on the minimap to its walk: the tile under the tap, from the
	// player's tile at the mask's centre, goes to the server.
	@Test
	public void tapOnTheMinimapWalksToTheTileUnderIt() {
		SpriteFrame minimap = component();
		minimap.loopCount = 1338;
		minimap.kind = 5;
		minimap.hitIndex = -1;
		minimap.scaleX = minimap.scaleY = 8;
		GameClient.cameraYaw = 0;
		GameClient.inputBuffer = new InputBuffer();
		TextDrawerTest.freshConnection();
		DataType.setMouseClick(new app.input.TouchPoint(7, 4));
		DataType.clickType = 1;

		GameClient.processComponents(new SpriteFrame[] {minimap}, -1, 0, 0, 100, 100, 0, 0);
		Envelope walk = (Envelope) GameClient.controller.queue.pollFirst();
		assertEquals(ComponentType.minimapWalk, walk.handler);
		// three pixels right of the centre is 3/4 of a tile east
		assertEquals(50, GameClient.destinationX);
		assertEquals(50, GameClient.destinationY);
		DataType.clickType = 0;
	}
}
