package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

	@Test
	public void appliesTempoAndControllersThenEnds() {
		ResourceCache.speed = 22050;
		Synthesizer synth = new Synthesizer();
		synth.play(MidiSequence.readSequence(AudioArchive.of(MidiSequenceTest.controls()), 0, 0));
		synth.fill(new int[16], 0, 16);

		assertEquals(1000000, synth.sequencer.sampleRate);
		assertEquals(90 << 7, synth.channelVolume[0]);
		assertEquals(10245, synth.pitchBend[0]);
		synth.fill(new int[22000], 0, 22000);
		assertTrue(synth.isPlaying());
		synth.fill(new int[100], 0, 100);
		assertFalse(synth.isPlaying());
		assertEquals(100 << 7, synth.channelVolume[0]);
	}

	static int voices(Synthesizer synth) {
		int count = 0;
		for (Object voice = synth.voices.activeVoices.previousNode(); voice != null; voice = synth.voices.activeVoices.nextNode()) {
			count++;
		}
		return count;
	}

	@Test
	public void releasedVoiceEndsWithItsReleaseCurve() {
		ResourceCache.speed = 22050;
		MidiSequence sequence = MidiSequence.readSequence(AudioArchive.of(AudioArchive.sequence(1, 60, 100, 0, 0, 10, 960)), 0, 0);
		DownloadChunk effects = AudioArchive.of(AudioArchive.effect(2, 440, 2000, 65535, 65535, 0));
		int[] held = new int[2];
		int[] afterRelease = new int[2];
		for (int curve = 0; curve < 2; curve++) {
			byte[] release = curve == 0 ? new byte[0] : new byte[] {0, 64, 4, 0};
			Synthesizer synth = new Synthesizer();
			synth.queueNotes(sequence, AudioArchive.of(null, AudioArchive.patch(1, new byte[0], release)), new ModelSource(effects, null));
			synth.play(sequence);
			synth.fill(new int[512], 0, 512);
			held[curve] = voices(synth);
			synth.fill(new int[8820], 0, 8820);
			afterRelease[curve] = voices(synth);
			assertTrue(synth.isPlaying());
		}

		assertArrayEquals(new int[] {1, 1}, held);
		assertArrayEquals(new int[] {1, 0}, afterRelease);
	}

	@Test
	public void attackCurveRaisesTheVoiceFromSilence() {
		ResourceCache.speed = 22050;
		MidiSequence sequence = sequence(0, 0, 2000);
		DownloadChunk effects = AudioArchive.of(AudioArchive.effect(2, 440, 500, 65535, 65535, 0));
		Synthesizer synth = new Synthesizer();
		synth.queueNotes(sequence, AudioArchive.of(null, AudioArchive.patch(1, new byte[] {0, 0, 8, 64}, new byte[0])), new ModelSource(effects, null));
		synth.play(sequence);
		int[] out = new int[4410];
		synth.fill(out, 0, out.length);

		int early = 0;
		int late = 0;
		for (int i = 0; i < 200; i++) {
			early = Math.max(early, Math.abs(out[i]));
			late = Math.max(late, Math.abs(out[out.length - 1 - i]));
		}
		assertTrue(early > 0 && early < late / 8);
	}
}
