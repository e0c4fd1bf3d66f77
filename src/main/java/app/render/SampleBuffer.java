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

   // Takes the sound to the output rate before it is played; the loop span moves with it. With no
   // converter (output already at the sounds' rate) it stays as it is.
   public final void adjustRate(RateConverter converter) {
      if (converter != null) {
         this.samples = converter.resample(this.samples);
         this.sampleRate = converter.scale(this.sampleRate);
         this.startOffset = converter.scale(this.startOffset);
         this.endOffset = converter.scale(this.endOffset);
      }
   }
}
