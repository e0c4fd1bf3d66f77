package app.render;

/**
 * Plays a SampleBuffer into the mix buffer. position and gain are in 1/256 sample steps; a negative
 * gain plays backwards. volume is 0..16384-ish (64 per unit of 0..255 volume), pan 0..16384 with
 * 8192 at centre. Volume and pan can glide to a target over a number of output samples; while a
 * glide runs flags is nonzero, and a glide to silence unlinks the stream when it ends.
 */
public final class Oscillator extends CacheNode {
   public int position;
   public int gain;
   public int volume;
   public int pan;
   public int loopCount;
   public int start;
   public int end;
   public int flags;
   /** glide: samples left, target volume and pan */
   public int fadeSteps;
   public int targetVolume;
   public int targetPan;

   public Oscillator(SampleBuffer sample, int gain, int volume, int pan) {
      this.owner = sample;
      this.start = sample.startOffset;
      this.end = sample.endOffset;
      if (this.end <= this.start || this.end > sample.samples.length) {
         this.start = 0;
         this.end = sample.samples.length;
      }

      this.gain = gain;
      this.volume = volume;
      this.pan = pan;
      this.position = gain < 0 ? (sample.samples.length << 8) - 1 : 0;
   }

   /** A stream at the given step, volume and pan, or null for an empty sample. */
   public static Oscillator create(SampleBuffer sample, int gain, int volume, int pan) {
      return sample.samples != null && sample.samples.length != 0 ? new Oscillator(sample, gain, volume, pan) : null;
   }

   /**
    * A centred stream at the sample's own rate resampled to the output rate; volume is 0..255.
    */
   public static Oscillator create(SampleBuffer sample, int volume) {
      return create(sample, (int) ((long) sample.sampleRate * 256L / (long) ResourceCache.speed), volume << 6, 8192);
   }

   public final synchronized void setLoopCount(int count) {
      this.loopCount = count;
   }

   public final synchronized void setVolume(int volume, int pan) {
      this.volume = volume;
      this.pan = pan;
      this.fadeSteps = 0;
      this.flags = 0;
   }

   public final synchronized int getRate() {
      return this.gain < 0 ? -this.gain : this.gain;
   }

   public final synchronized int getVolume() {
      return this.fadeSteps > 0 ? this.targetVolume : this.volume;
   }

   public final synchronized int getPan() {
      return this.fadeSteps > 0 ? this.targetPan : this.pan;
   }

   /** Glides volume and pan to the targets over ticks samples (at once when ticks is 0). */
   public final synchronized void setMix(int ticks, int volume, int pan) {
      if (ticks <= 0) {
         this.setVolume(volume, pan);
         return;
      }

      this.fadeSteps = ticks;
      this.targetVolume = volume;
      this.targetPan = pan;
      this.flags = 1;
   }

   /** Fades out to silence over ticks samples. */
   public final synchronized void setTicks(int ticks) {
      if (ticks <= 0 || this.volume == 0) {
         this.volume = 0;
         this.fadeSteps = 0;
         this.flags = 0;
         this.unlink();
         return;
      }

      this.setMix(ticks, 0, this.pan);
   }

   @Override
   public final CacheNode firstChild() {
      return null;
   }

   @Override
   public final CacheNode nextSibling() {
      return null;
   }

   @Override
   public final int getCost() {
      return 1;
   }

   @Override
   public final synchronized void fill(int[] buffer, int offset, int length) {
      byte[] data = this.owner.samples;
      boolean stereo = Widget2.enabled;
      for (int i = 0; i < length; i++) {
         if (!this.wrap()) {
            return;
         }

         int index = this.position >> 8;
         int sample = data[index];
         // linear interpolation toward the next sample
         if (index + 1 < data.length) {
            sample = (sample << 8) + (data[index + 1] - sample) * (this.position & 255);
         } else {
            sample <<= 8;
         }

         if (stereo) {
            int left = this.volume * (16384 - this.pan) >> 14;
            int right = this.volume * this.pan >> 14;
            buffer[(offset + i) << 1] += sample * left >> 7;
            buffer[((offset + i) << 1) + 1] += sample * right >> 7;
         } else {
            buffer[offset + i] += sample * this.volume >> 8;
         }

         this.position += this.gain;
         this.stepFade();
      }
   }

   @Override
   public final synchronized void advance(int length) {
      for (int i = 0; i < length; i++) {
         if (!this.wrap()) {
            return;
         }

         this.position += this.gain;
         this.stepFade();
      }
   }

   /**
    * Applies the loop at either end of the span. Returns false, unlinked, once a stream without
    * loops left runs off its sample.
    */
   public final boolean wrap() {
      int startPos = this.start << 8;
      int endPos = this.end << 8;
      if (this.position >= endPos || this.position < startPos && this.gain < 0) {
         if (this.loopCount != 0 && endPos > startPos) {
            int span = endPos - startPos;
            if (this.position >= endPos) {
               this.position -= span;
            } else {
               this.position += span;
            }

            if (this.loopCount > 0) {
               --this.loopCount;
            }
         } else if (this.position >= this.owner.samples.length << 8 || this.position < 0) {
            this.flags = 0;
            this.unlink();
            return false;
         }
      }

      return true;
   }

   public final void stepFade() {
      if (this.fadeSteps > 0) {
         this.volume += (this.targetVolume - this.volume) / this.fadeSteps;
         this.pan += (this.targetPan - this.pan) / this.fadeSteps;
         if (--this.fadeSteps == 0) {
            this.volume = this.targetVolume;
            this.pan = this.targetPan;
            this.flags = 0;
            if (this.volume == 0) {
               this.unlink();
            }
         }
      }
   }
}
