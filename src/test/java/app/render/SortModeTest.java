package app.render;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Before;
import org.junit.Test;

public class SortModeTest {

	@Before
	public void setUp() {
		ScriptCommands.indexTable = new int[] {0, 1, 2, 3};
		ScriptCommands.onesTable = new int[] {1, 1, 1, 1};
	}

	private static ScriptCommands world(int id, int players, int location, String activity) {
		ScriptCommands world = new ScriptCommands();
		world.state = id;
		world.count = players;
		world.offset = location;
		world.label = activity;
		return world;
	}

	private static int[] ids() {
		int[] ids = new int[SceneHelper.overlays.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = SceneHelper.overlays[i].state;
		}
		return ids;
	}

	private static void click(int column, int order) {
		CacheDirectory.worldSelectOpen = true;
		GameClient.inputBuffer = new InputBuffer();
		DataType.clickType = 1;
		DataType.clickX = CacheDirectory.originX + 280 + column * 110 + order * 20;
		DataType.clickY = 10;
		ClientState2.processLoginInput(null, null);
	}

	@Test
	public void worldListClickSortsByColumnWithPreviousKeyBreakingTies() {
		SceneHelper.overlays = new ScriptCommands[] {
			world(302, 500, 0, "Trade"), world(301, -1, 1, "-"), world(305, 500, 1, "Alpha"),
			world(303, 20, 0, "Beta"), world(304, 1200, 2, "Alpha")};

		click(0, 0);
		assertArrayEquals(new int[] {301, 302, 303, 304, 305}, ids());

		// Offline worlds (-1 players) and "-" activities stay last in either order.
		click(1, 1);
		assertArrayEquals(new int[] {304, 302, 305, 303, 301}, ids());
		click(1, 0);
		assertArrayEquals(new int[] {303, 302, 305, 304, 301}, ids());

		// Equal activities fall back to the previous key, players ascending.
		click(3, 0);
		assertArrayEquals(new int[] {305, 304, 303, 302, 301}, ids());
		click(3, 1);
		assertArrayEquals(new int[] {302, 303, 305, 304, 301}, ids());
	}
}
