package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SoundEffectQueueTest {

	@Test
	public void playsAQueuedEffectAfterItsDelay() {
		ResourceCache.speed = 22050;
		CacheFileNames.rateConverter = null;
		AudioOutput.mixer = new SoundFilterChain();
		TileView.preferences = new UserPreferences();
		TileView.preferences.effectVolume = 100;
		Attribute.soundArchive = AudioArchive.of(AudioArchive.effect(1, 440, 500, 65535, 65535, 0));
		GameClient.actionCount = 0;
		ScriptState.stackPointer = 3;
		RegionLoader.spriteIds[0] = 0;
		RegionLoader.spriteIds[1] = 1;
		RegionLoader.spriteIds[2] = 2;
		Renderer.executeRenderOp(3200);

		for (int tick = 0; tick < 2; tick++) {
			GameClient.actionCount = SoundEffectQueue.play(GameClient.actionCount, GameClient.actionIds, GameClient.actionTypes, GameClient.actionFlags, GameClient.actionTargets, GameClient.actionParams);
			assertEquals(1, GameClient.actionCount);
			assertNull(AudioOutput.mixer.pendingNodes.previousNode());
		}
		GameClient.actionCount = SoundEffectQueue.play(GameClient.actionCount, GameClient.actionIds, GameClient.actionTypes, GameClient.actionFlags, GameClient.actionTargets, GameClient.actionParams);
		assertEquals(0, GameClient.actionCount);
		Oscillator stream = (Oscillator) AudioOutput.mixer.pendingNodes.previousNode();
		assertEquals(100 << 6, stream.getVolume());
		assertEquals(0, stream.loopCount);
		assertNull(AudioOutput.mixer.pendingNodes.nextNode());
	}
}
