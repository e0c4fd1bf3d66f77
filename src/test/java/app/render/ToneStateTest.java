package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.font.FontTableReader;
import org.junit.Test;

public class ToneStateTest {

	static int peak(byte[] samples, int from, int to) {
		int peak = 0;
		for (int i = from; i < to; i++) {
			peak = Math.max(peak, Math.abs(samples[i]));
		}
		return peak;
	}

	@Test
	public void synthesizesToneUnderItsVolumeEnvelope() {
		DownloadChunk archive = AudioArchive.of(AudioArchive.effect(2, 440, 100, 0, 32768, 0));
		SampleBuffer sample = FontTableReader.parseSynthData(archive, 0, 0).build();

		assertEquals(22050, sample.sampleRate);
		assertEquals(2205, sample.samples.length);
		int early = peak(sample.samples, 0, 200);
		int late = peak(sample.samples, 2000, 2205);
		assertTrue(early < late / 4);
		assertTrue(late > 40);
	}
}
