package app.render;

/**
 * Resamples 8-bit sound effects from their rate to the output rate (CacheFileNames.rateConverter;
 * SampleBuffer.adjustRate). Each output sample is a windowed-sinc sum of the input samples around
 * its position, low-passed below the lower of the two rates; the weights for every phase are
 * worked out once.
 */
public final class RateConverter {
   // Input samples weighed on each side of the output position.
   public static final int TAPS = 7;
   // The two rates over their greatest common divisor.
   public final int inputRate;
   public final int outputRate;
   // Per phase (output position times inputRate, mod outputRate), 2 * TAPS weights in 1/65536.
   public final int[][] weights;

   public RateConverter(int inputRate, int outputRate) {
      int a = inputRate;
      int b = outputRate;
      while (b != 0) {
         int t = a % b;
         a = b;
         b = t;
      }
      this.inputRate = inputRate / a;
      this.outputRate = outputRate / a;
      this.weights = new int[this.outputRate][2 * TAPS];
      double cutoff = Math.min(1.0, (double) this.outputRate / this.inputRate);
      for (int phase = 0; phase < this.outputRate; ++phase) {
         double fraction = (double) phase / this.outputRate;
         for (int t = 0; t < 2 * TAPS; ++t) {
            double x = t - TAPS + 1 - fraction;
            double sinc = x == 0.0 ? 1.0 : Math.sin(Math.PI * cutoff * x) / (Math.PI * cutoff * x);
            double window = 0.5 + 0.5 * Math.cos(Math.PI * x / TAPS);
            this.weights[phase][t] = (int) Math.round(65536.0 * cutoff * sinc * window);
         }
      }
   }

   public byte[] resample(byte[] samples) {
      if (this.inputRate == this.outputRate) {
         return samples;
      }
      byte[] out = new byte[this.scale(samples.length)];
      for (int i = 0; i < out.length; ++i) {
         long position = (long) i * this.inputRate;
         int first = (int) (position / this.outputRate) - TAPS + 1;
         int[] weight = this.weights[(int) (position % this.outputRate)];
         int sum = 0;
         for (int t = 0; t < weight.length; ++t) {
            int j = first + t;
            if (j >= 0 && j < samples.length) {
               sum += samples[j] * weight[t];
            }
         }
         sum = sum + 32768 >> 16;
         out[i] = (byte) (sum < -128 ? -128 : sum > 127 ? 127 : sum);
      }
      return out;
   }

   // A rate, or a position in samples, at the input rate given at the output rate.
   public int scale(int value) {
      return (int) ((long) value * this.outputRate / this.inputRate);
   }
}
