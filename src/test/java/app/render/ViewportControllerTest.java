package app.render;

import static org.junit.Assert.assertEquals;

import com.dralerex.mobile.DralerexActivity;

import org.junit.After;
import org.junit.Test;

public class ViewportControllerTest {

	@After
	public void flattenTerrain() {
		TileData2.tileHeights[0][22][22] = 0;
	}

	@Test
	public void followCameraEasesTowardThePlayerAndZoomsOutOverLowGround() {
		Actor player = new Actor();
		player.lastMouseX = 20 * 128 + 64;
		player.lastMouseY = 20 * 128 + 64;
		SessionData.viewState = player;
		SceneState.seed = 0;
		TileData2.tileHeights[0][22][22] = -400;
		GameClient.cameraMode = 0;
		GameClient.cameraBaseZ = 0;
		GameClient.cameraZoom = 32768;
		GameClient.inputBuffer = new InputBuffer();
		GameClient.dragActive = false;
		GameClient.yawVelocity = 40;
		GameClient.pitchVelocity = 0;
		GameClient.cameraYaw = 2040;
		RegionLoader2.cameraFocus.x = player.lastMouseX - 160;
		RegionLoader2.cameraFocus.y = player.lastMouseY + 160;

		ViewportController.updateCamera();
		assertEquals(player.lastMouseX - 150, RegionLoader2.cameraFocus.x);
		assertEquals(player.lastMouseY + 150, RegionLoader2.cameraFocus.y);
		assertEquals(32768 + (400 * 192 - 32768) / 24, GameClient.cameraZoom);
		assertEquals(20, GameClient.yawVelocity);
		assertEquals(2, GameClient.cameraYaw);
		assertEquals(128, GameClient.cameraPitch);

		RegionLoader2.cameraFocus.x = player.lastMouseX + 600;
		TileData2.tileHeights[0][22][22] = 0;
		ViewportController.updateCamera();
		assertEquals(player.lastMouseX, RegionLoader2.cameraFocus.x);
		assertEquals(32768 + (400 * 192 - 32768) / 24 + (32768 - 32768 - (400 * 192 - 32768) / 24) / 80, GameClient.cameraZoom);

		// a sideways drag turns the camera's yaw, as the left and right keys do
		DralerexActivity.scrolled = FetchTask.loaded = GameClient.dragActive = true;
		GameClient.lastDragX = DataType.mouseX - 10;
		GameClient.lastDragY = DataType.mouseY;
		ViewportController.updateCamera();
		DralerexActivity.scrolled = FetchTask.loaded = false;
		assertEquals(20, GameClient.yawVelocity);
		assertEquals(0, GameClient.pitchVelocity);
	}
}
