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

	static int peakOf(int hz, int... filter) {
		byte[] samples = FontTableReader.parseSynthData(AudioArchive.of(AudioArchive.effect(2, hz, 100, 16384, 16384, filter)), 0, 0).build().samples;
		return peak(samples, 100, samples.length - 100);
	}

	@Test
	public void filterShapesTheToneByItsZerosAndPoles() {
		int[] notchAt5k = {0x10, 0, 0, 0, 0, 0, 59443 >> 8, 59443 & 255, 255, 255};
		assertTrue(peakOf(5000, notchAt5k) < peakOf(5000, 0) / 8);
		assertTrue(peakOf(440, notchAt5k) > peakOf(440, 0));

		int[] resonanceAt440 = {0x01, 10486 >> 8, 10486 & 255, 10486 >> 8, 10486 & 255, 0, 30720 >> 8, 30720 & 255, 13107 >> 8, 13107 & 255};
		assertTrue(peakOf(5000, resonanceAt440) < peakOf(440, resonanceAt440) / 8);
	}
}
