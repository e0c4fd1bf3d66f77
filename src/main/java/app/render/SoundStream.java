/*
 * Mixes a set of active voices into sample buffers. fill and advance first run the output chain,
 * then walk activeVoices; each voice that the synthesizer does not recycle is rendered in chunks
 * bounded by its tickBudget. Whenever a budget runs out, renderVoice is called, and it returns
 * true to stop that voice for the call. firstChild and nextSibling walk the same list cursor, so
 * nextSibling continues from where firstChild began. mixLooped and skipLooped restart a voice's
 * sample each time its fixed-point phase wraps.
 */
package app.render;

public final class SoundStream extends CacheNode {

   public static ResourceCache sharedCache;
   public LinkedQueue activeVoices;
   public Synthesizer sampleFilter;
   public SoundFilterChain output;

   @Override
   public final void fill(int[] samples, int offset, int length) {
      this.output.fill(samples, offset, length);

      for(Voice voice = (Voice)this.activeVoices.previousNode(); voice != null; voice = (Voice)this.activeVoices.nextNode()) {
         if(!this.sampleFilter.recycleVoice(voice)) {
            int start = offset;
            int remaining = length;

            // For example, with length 100 and budget 30, the loop mixes 30 samples, then calls
            // renderVoice for the remaining 70 starting at offset+30. The loop then repeats with
            // whatever budget that call left.
            while(true) {
               int available = voice.tickBudget;
               if(remaining <= available) {
                  this.mixLooped(voice, samples, start, remaining, remaining + start);
                  voice.tickBudget -= remaining;
                  break;
               }

               this.mixLooped(voice, samples, start, available, remaining + start);
               start += voice.tickBudget;
               remaining -= voice.tickBudget;
               if(this.sampleFilter.renderVoice(voice, samples, start, remaining)) {
                  break;
               }
            }
         }
      }

   }

   @Override
   public final void advance(int length) {
      this.output.advance(length);

      for(Voice voice = (Voice)this.activeVoices.previousNode(); voice != null; voice = (Voice)this.activeVoices.nextNode()) {
         if(!this.sampleFilter.recycleVoice(voice)) {
            int remaining = length;

            do {
               int available = voice.tickBudget;
               if(remaining <= available) {
                  this.skipLooped(voice, remaining);
                  voice.tickBudget -= remaining;
                  break;
               }

               this.skipLooped(voice, available);
               remaining -= voice.tickBudget;
            } while(!this.sampleFilter.renderVoice(voice, (int[])null, 0, remaining));
         }
      }

   }

   @Override
   public final CacheNode firstChild() {
      Voice voice = (Voice)this.activeVoices.previousNode();
      // Returns the first voice's oscillator; if that voice has none, the search continues through
      // nextSibling on the shared cursor.
      return voice == null?null:(voice.osc != null?voice.osc:this.nextSibling());
   }

   @Override
   public final int getCost() {
      return 0;
   }

   @Override
   public final CacheNode nextSibling() {
      Voice voice;
      do {
         voice = (Voice)this.activeVoices.nextNode();
         if(voice == null) {
            return null;
         }
      } while(voice.osc == null);

      return voice.osc;
   }

   public final void mixLooped(Voice voice, int[] samples, int offset, int length, int end) {
      // Applies only when the channel has flag bit 4 and the voice's stepCount is negative.
      // voice.fraction is a phase with 20 fractional bits that gains step per sample, and each
      // wrap past 1048576 restarts the sample.
      if((this.sampleFilter.channelFlags[voice.channel] & 4) != 0 && voice.stepCount < 0) {
         int step = this.sampleFilter.channelPitchRatio[voice.channel] / ResourceCache.speed;

         while(true) {
            // Ceiling of the samples left before the wrap. For example, step 1000 and fraction 0
            // give 1049 samples, because 1049·1000 ≥ 1048576.
            int count = (1048575 + step - voice.fraction) / step;
            // When no wrap falls inside this chunk, only the phase advances, and the last fill
            // below plays the chunk.
            if(count > length) {
               voice.fraction += step * length;
               break;
            }

            voice.osc.fill(samples, offset, count);
            offset += count;
            length -= count;
            // Drops one full cycle and keeps the remainder.
            voice.fraction += count * step - 1048576;
            // The crossfade lasts speed/100 samples, capped at 262144/step. For example, speed
            // 22050 gives 220, but step 2000 caps it at 131.
            int fadeLength = ResourceCache.speed / 100;
            int maxFade = 262144 / step;
            if(maxFade < fadeLength) {
               fadeLength = maxFade;
            }

            Oscillator previous = voice.osc;
            // With channelSend 0 the new oscillator keeps the old volume. Otherwise it starts
            // silent, setVoiceVolume sets its level, and setMix ramps it over fadeLength from the
            // old volume.
            if(this.sampleFilter.channelSend[voice.channel] == 0) {
               voice.osc = Oscillator.create(voice.sample, previous.getRate(), previous.getVolume(), previous.getPan());
            } else {
               voice.osc = Oscillator.create(voice.sample, previous.getRate(), 0, previous.getPan());
               this.sampleFilter.setVoiceVolume(voice, voice.loader.faceAlpha[voice.noteIndex] < 0);
               Oscillator current = voice.osc;
               int previousStep = previous.getVolume();
               synchronized(current) {
                  current.setMix(fadeLength, previousStep, current.getPan());
               }
            }

            // A negative faceAlpha for the note makes the new oscillator loop without end.
            if(voice.loader.faceAlpha[voice.noteIndex] < 0) {
               voice.osc.setLoopCount(-1);
            }

            // The old oscillator fades out over fadeLength to the end of the whole request. If its
            // flags are still nonzero, it moves to the output chain so later calls keep playing
            // it.
            previous.setTicks(fadeLength);
            previous.fill(samples, offset, end - offset);
            if(previous.flags != 0) {
               this.output.addNode(previous);
            }
         }
      }

      // Plays the rest of the chunk from the current, possibly new, oscillator.
      voice.osc.fill(samples, offset, length);
   }

   public final void skipLooped(Voice voice, int length) {
      // Handles the same wraps without mixing, and the mask keeps only the final phase. For
      // example, step 1000, fraction 1048000 and length 10 give count 1 and new fraction 9424. The
      // new oscillator then advances 9424/1000 = 9 samples.
      if((this.sampleFilter.channelFlags[voice.channel] & 4) != 0 && voice.stepCount < 0) {
         int step = this.sampleFilter.channelPitchRatio[voice.channel] / ResourceCache.speed;
         int count = (step + 1048575 - voice.fraction) / step;
         voice.fraction = (voice.fraction + step * length) & 1048575;
         if(count <= length) {
            if(this.sampleFilter.channelSend[voice.channel] == 0) {
               voice.osc = Oscillator.create(voice.sample, voice.osc.getRate(), voice.osc.getVolume(), voice.osc.getPan());
            } else {
               voice.osc = Oscillator.create(voice.sample, voice.osc.getRate(), 0, voice.osc.getPan());
               this.sampleFilter.setVoiceVolume(voice, voice.loader.faceAlpha[voice.noteIndex] < 0);
            }

            if(voice.loader.faceAlpha[voice.noteIndex] < 0) {
               voice.osc.setLoopCount(-1);
            }

            length = voice.fraction / step;
         }
      }

      voice.osc.advance(length);
   }
}
