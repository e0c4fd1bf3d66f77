package app.render;

/**
 * Unsigned-centred 8-bit PCM sample with its rate and loop span (startOffset..endOffset, in
 * samples). load is the mixing cost the player charged to this sound in the current sweep.
 */
public final class SampleBuffer {
   public int sampleRate;
   public byte[] samples;
   public int startOffset;
   public int endOffset;
   public boolean looping;
   public int load;
}
