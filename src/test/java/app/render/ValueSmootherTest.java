package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValueSmootherTest {

	@Test
	public void valuesStepTowardTargetsWithoutPassingThem() {
		WorkerTask2.nextId = 250;
		LocMapEntry.smoothing = 2;
		CacheFiles.cameraX = 100;
		AsyncLoader.instanceCount = 500;
		MinimapDrawer.minimapCount = 299;
		ValueSmoother.smoothValues(500, 100, 300);
		assertEquals(202, CacheFiles.cameraX);
		assertEquals(398, AsyncLoader.instanceCount);
		assertEquals(300, MinimapDrawer.minimapCount);
		ValueSmoother.smoothValues(500, 100, 300);
		assertEquals(202 + 74 + 2, CacheFiles.cameraX);
		assertEquals(398 - 74 - 2, AsyncLoader.instanceCount);
		assertEquals(300, MinimapDrawer.minimapCount);
		assertEquals(7, ValueSmoother.masks[3]);
		assertEquals(-1, ValueSmoother.masks[32]);
	}
}
