package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model.ModelSource;
import org.junit.Test;

public class SynthesizerTest {

	static MidiSequence sequence(int programDelta, int onDelta, int offDelta) {
		return MidiSequence.readSequence(AudioArchive.of(AudioArchive.sequence(1, 60, 100, programDelta, onDelta, offDelta)), 0, 0);
	}

	@Test
	public void rendersSequenceWithPatchSamples() {
		ResourceCache.speed = 22050;
		MidiSequence sequence = sequence(0, 0, 2000);
		DownloadChunk patches = AudioArchive.of(null, AudioArchive.patch());
		DownloadChunk effects = AudioArchive.of(AudioArchive.effect(2, 440, 500, 65535, 65535, 0));
		Synthesizer synth = new Synthesizer();

		assertTrue(synth.queueNotes(sequence, patches, new ModelSource(effects, null)));
		synth.play(sequence);
		int[] out = new int[2048];
		synth.fill(out, 0, out.length);

		assertTrue(synth.isPlaying());
		int peak = 0;
		for (int sample : out) {
			peak = Math.max(peak, Math.abs(sample));
		}
		assertTrue(peak > 0);
	}

	@Test
	public void readsDeltaTimesAsTheyWereWritten() {
		ResourceCache.speed = 22050;
		Synthesizer synth = new Synthesizer();
		synth.play(sequence(150, 200, 300));
		assertEquals(150, synth.currentTick);
		synth.fill(new int[20000], 0, 20000);
		assertEquals(350, synth.currentTick);
	}
}
