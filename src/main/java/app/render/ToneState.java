package app.render;

import java.util.Random;

/**
 * One tone of a synthesized sound effect (FontTableReader.parseSynthData reads ten slots): up to
 * five harmonics shaped by pitch and volume envelopes, optional modulation, gate, echo and filter.
 * Times are milliseconds; build mixes the tones at 22050 Hz.
 */
public final class ToneState {
	// Work buffer of one tone, long enough for ten seconds.
	public static final int[] mixBuffer = new int[220500];
	// Per harmonic while a tone is built: phase step base and scale, volume, delay and phase.
	public static final int[] pitchBases = new int[5];
	public static final int[] pitchSteps = new int[5];
	public static final int[] volumes = new int[5];
	public static final int[] delays = new int[5];
	public static final int[] phases = new int[5];
	// One period is 32768 phase steps; sine values are scaled to 16384.
	static final int[] sine = new int[32768];
	// Fixed random signs, so a tone sounds the same every time.
	static final int[] noise = new int[32768];

	static {
		Random random = new Random(0L);
		for (int i = 0; i < 32768; i++) {
			sine[i] = (int) (Math.sin(i * Math.PI / 16384.0D) * 16384.0D);
			noise[i] = random.nextBoolean() ? 1 : -1;
		}
	}

	public RangeModel pitchEnvelope;
	public RangeModel volumeEnvelope;
	public RangeModel pitchModEnvelope;
	public RangeModel pitchModAmpEnvelope;
	public RangeModel volumeModEnvelope;
	public RangeModel volumeModAmpEnvelope;
	public RangeModel gateOnEnvelope;
	public RangeModel gateOffEnvelope;
	public RangeModel filterEnvelope;
	public AudioFilter filter;
	// Harmonic volume in percent, pitch offset in semitone steps, delay in ms.
	public int[] harmonicVolumes;
	public int[] harmonicSemitones;
	public int[] harmonicDelays;
	// Echo delay in ms and its decay in percent.
	public int delayTime;
	public int delayDecay;
	public int duration;
	public int offset;

	/**
	 * One sample of waveform form (the envelope's form byte) at phase: 1 square, 2 sine, 3 saw,
	 * 4 noise (a new random sign every 1024 phase steps); any other form is silent.
	 */
	public static int mix(int phase, int amplitude, int form) {
		int position = phase & 0x7FFF;
		if (form == 1) {
			return position < 16384 ? amplitude : -amplitude;
		}
		if (form == 2) {
			return sine[position] * amplitude >> 14;
		}
		if (form == 3) {
			return (position * amplitude >> 14) - amplitude;
		}
		if (form == 4) {
			return noise[phase >> 10 & 0x7FFF] * amplitude;
		}
		return 0;
	}
}
