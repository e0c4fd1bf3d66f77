package app.render;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class EntityOverlayPainterTest {

	@Test
	public void overheadTextQueuedAtProjectedPoint() {
		byte[] metrics = new byte[257];
		Arrays.fill(metrics, (byte) 6);
		metrics[256] = 11;
		Fonts.main = new Font(metrics);
		GameClient.viewWidth = 512;
		GameClient.viewHeight = 334;
		GameClient.projectionScale = 512;
		GameClient.overheadTextCount = 0;
		SceneState.seed = 0;
		ChatState.cameraPitch = 0;
		DefaultKeys.cameraYaw = 0;
		CacheFiles.cameraX = 6464;
		MinimapDrawer.minimapCount = 7744 - 1024;
		AsyncLoader.instanceCount = -800;
		EntityTables.entityCount = 0;

		WidgetNode npc = new WidgetNode();
		npc.definition = new ObjectDefinition();
		npc.lastMouseX = 6464;
		npc.lastMouseY = 7744;
		npc.text = "Hello";
		npc.textMode = 3;
		EntityOverlayPainter.drawOverlay(npc, 0, 0, 0, 512, 334);

		assertEquals(1, GameClient.overheadTextCount);
		assertEquals("Hello", GameClient.overheadTexts[0]);
		assertEquals(15, GameClient.overheadTextHalfWidth[0]);
		assertEquals(256, GameClient.overheadTextX[0]);
		assertEquals(167 + (800 - 200) * 512 / 1024 + 2, GameClient.overheadTextY[0]);
		assertEquals(3, GameClient.overheadTextColors[0]);

		npc.lastMouseX = 50;
		EntityOverlayPainter.drawOverlay(npc, 0, 0, 0, 512, 334);
		assertEquals(1, GameClient.overheadTextCount);
	}
}
