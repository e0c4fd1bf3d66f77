package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoveModeTest {

	private static Actor walker(MoveMode mode, int toX) {
		Actor actor = new Actor();
		actor.teleport(50, 60);
		actor.fontSize = actor.tickCounter = 1536;
		actor.pushStep(toX, 60, mode);
		return actor;
	}

	@Test
	public void actorsStepAlongQueuedTilesAtTheirModesSpeed() {
		GameClient.cycle = 1000;
		Actor walk = walker(MoveMode.NORMAL, 51);
		MoveMode.moveActor(walk);
		int normal = walk.lastMouseX - (50 * 128 + 64);
		assertEquals(4, normal);
		Actor run = walker(MoveMode.FAST, 51);
		MoveMode.moveActor(run);
		assertEquals(2 * normal, run.lastMouseX - (50 * 128 + 64));
		assertEquals(60 * 128 + 64, walk.lastMouseY);
		assertEquals(1536, walk.tickCounter);

		for (int tick = 0; tick < 128 && walk.scriptStackTop > 0; tick++) {
			MoveMode.moveActor(walk);
		}
		assertEquals(0, walk.scriptStackTop);
		assertEquals(51 * 128 + 64, walk.lastMouseX);

		Actor far = walker(MoveMode.NORMAL, 54);
		MoveMode.moveActor(far);
		assertEquals(54 * 128 + 64, far.lastMouseX);
		assertEquals(0, far.scriptStackTop);
	}
}
