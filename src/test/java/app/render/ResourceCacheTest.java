package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceCacheTest {

	@Test
	public void sweepMixesStreamsUpToItsBudgetAndKeepsTheRestInStep() {
		ResourceCache.speed = 22050;
		Widget2.enabled = false;
		SampleBuffer tone = AudioOutputTest.squareWave();
		SoundFilterChain mixer = new SoundFilterChain();
		Oscillator[] streams = new Oscillator[40];
		for (int i = 0; i < streams.length; i++) {
			mixer.addNode(streams[i] = Oscillator.create(tone, 1));
		}
		ResourceCache player = new ResourceCache();
		player.buffer = new int[256];
		player.source = mixer;

		player.sweep(player.buffer);

		int mixed = 0;
		for (Oscillator stream : streams) {
			mixed += stream.linked ? 1 : 0;
			assertEquals(256 << 8, stream.position);
		}
		assertEquals(32, mixed);
		int peak = 0;
		for (int sample : player.buffer) {
			peak = Math.max(peak, Math.abs(sample));
		}
		assertEquals(32 * (128 << 8) * 64 >> 8, peak);
	}
}
