package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import app.font.FontTableReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioOutputTest {

	@Before
	public void setUp() {
		ResourceCache.speed = 22050;
		Widget2.enabled = false;
	}

	static AudioOutput player(CacheNode... streams) {
		SoundFilterChain mixer = new SoundFilterChain();
		for (CacheNode stream : streams) {
			mixer.addNode(stream);
		}
		AudioOutput player = new AudioOutput();
		player.buffer = new int[256];
		player.pcmBuffer = new byte[512];
		player.source = mixer;
		player.onResize(1024);
		return player;
	}

	static SampleBuffer squareWave() {
		return FontTableReader.parseSynthData(AudioArchive.of(AudioArchive.effect(1, 440, 500, 65535, 65535, 0)), 0, 0).build();
	}

	static int[] pcmRange(AudioOutput player) {
		int[] range = {0, 0};
		for (int i = 0; i < 256; i++) {
			int sample = (short) ((player.pcmBuffer[i * 2] & 255) | player.pcmBuffer[i * 2 + 1] << 8);
			range[0] = Math.min(range[0], sample);
			range[1] = Math.max(range[1], sample);
		}
		return range;
	}

	@Test
	public void mixesStreamsIntoTheAudioTrack() {
		AudioOutput player = player(Oscillator.create(squareWave(), 255));
		player.update();

		assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.audioTrack.getPlayState());
		int[] range = pcmRange(player);
		assertTrue(range[0] < -1000 && range[1] > 1000);
	}

	@Test
	public void clampsTheMixToSixteenBits() {
		SampleBuffer tone = squareWave();
		AudioOutput player = player(Oscillator.create(tone, 256, 65535, 8192), Oscillator.create(tone, 256, 65535, 8192));
		player.update();

		assertArrayEquals(new int[] {-32768, 32767}, pcmRange(player));
	}
}
