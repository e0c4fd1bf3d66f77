package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import app.font.FontTableReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioOutputTest {

	@Test
	public void mixesStreamsIntoTheAudioTrack() {
		ResourceCache.speed = 22050;
		Widget2.enabled = false;
		SampleBuffer tone = FontTableReader.parseSynthData(AudioArchive.of(AudioArchive.effect(1, 440, 500, 65535, 65535, 0)), 0, 0).build();
		SoundFilterChain mixer = new SoundFilterChain();
		mixer.addNode(Oscillator.create(tone, 255));
		AudioOutput player = new AudioOutput();
		player.buffer = new int[256];
		player.pcmBuffer = new byte[512];
		player.source = mixer;
		player.onResize(1024);

		player.update();

		assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.audioTrack.getPlayState());
		int loud = 0;
		for (int i = 0; i < 256; i++) {
			int sample = (short) ((player.pcmBuffer[i * 2] & 255) | player.pcmBuffer[i * 2 + 1] << 8);
			loud = Math.max(loud, Math.abs(sample));
		}
		assertTrue(loud > 1000);
	}
}
