/*
 * Plays a multi-track MIDI byte stream through a voice-based software synthesizer. fill and
 * advance move an audio clock, and each time it reaches the next event they render up to that
 * sample and call processEvents, which decodes every track event due at that tick. Note-on events
 * look up the loader for the channel's program in regionCache, decode its sample and start a Voice
 * in the shared SoundStream. Controller events update per-channel arrays held as 14-bit
 * coarse/fine values. renderVoice advances a voice's glide, vibrato and envelopes each control
 * step, recomputing pitch, volume and pan from that channel state, and detaches the voice when an
 * envelope or its sample ends. Notes whose program has no cached loader stay silent, so queueNotes
 * fills the cache for a sequence and queueNotesReset hands the queued decoding to a shared
 * background executor.
 */
package app.render;

import app.ui.ViewHelper;
import app.model.ModelSource;
import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as an audio node whose only child is the voice stream; getCost, firstChild and nextSibling
 * describe that single-child shape.
 */
public final class Synthesizer extends CacheNode {
   public static ColorPalette sharedCache;
   /**
    * Track whose event is due next, paired with currentTick; processEvents updates both only after
    * draining every event at a tick.
    */
   public int currentTrack;
   /**
    * Clock position of the next event, in the units tick * sequencer.sampleRate +
    * sequencer.tickBase; fill and advance compare it against sampleCarry.
    */
   public long nextTickSample;
   public Sequencer sequencer;
   /**
    * Notes waiting for background decoding; guarded by its own monitor, which queueNotes takes
    * while clearing and adding QueuedNote entries.
    */
   public PriorityQueue pendingNotes;
   public int[] programs;
   /**
    * Mixer whose activeVoices list holds the sounding voices; its sampleFilter points back to this
    * synthesizer.
    */
   public SoundStream voices;
   public int currentTick;
   /**
    * Master gain in 1/256 units: at 256 the (x * 256 + 128) >> 8 step in computeVolume returns x
    * unchanged.
    */
   public int volume;
   /**
    * Static, so shared by all instances; queueNotesReset sets the previous flag to true before
    * replacing it with a fresh false one.
    */
   public static AtomicBoolean cancelFlag;
   public int[] defaultPrograms;
   public int[] channelPan;
   public int[] channelExpression;
   /**
    * Controllers 1/33; computePitch adds depth >> 7 to the vibrato and turns vibrato on even when
    * the envelope's own depth is 0.
    */
   public int[] modulationDepth;
   /**
    * Pedal bits per channel: 1 from controller 64 holds the release phase in renderVoice, 2 from
    * controller 65 makes noteOff and note-on keep and retune a held voice, 4 from controller 81
    * drives releaseSostenuto.
    */
   public int[] channelFlags;
   /**
    * Fixed-point ratio derived from channelPitchWheel by setPitchWheel.
    */
   public int[] channelPitchRatio;
   /**
    * Controllers 5/37; renderVoice uses it to set how fast rateScale shrinks, which is the glide
    * speed.
    */
   public int[] channelTuning;
   public int[] channelPitchWheel;
   /**
    * 14-bit bend per channel with 8192 as centre; computePitch scales the distance from centre by
    * pitchBendRange.
    */
   public int[] pitchBend;
   /**
    * 14-bit range set through RPN 0,0; the reset value 256 (coarse 2, fine 0) lets a full bend
    * move pitch by about 512 units, two semitones in computePitch's scale.
    */
   public int[] pitchBendRange;
   /**
    * Selected parameter number: bits 7-13 MSB, bits 0-6 LSB, plus 16384 when chosen through RPN
    * controllers 101/100; data entry only acts at exactly 16384, and the reset value 32767 never
    * matches.
    */
   public int[] rpnState;
   /**
    * Voice bound to each channel and key; entries are cleared on note-off or release, so a later
    * note-on for that key starts a new voice.
    */
   public Voice[][] voicesByKey;
   /**
    * Bank offset added to program-change numbers: controller 0 fills bits 14-20 and controller 32
    * bits 7-13, keeping bits 0-6 for the program itself.
    */
   public int[] banks;
   /**
    * Instrument loaders keyed by program number including bank bits; queueNotes fills it and
    * note-on reads it.
    */
   public NodeCache regionCache;
   public int[] channelVolume;
   public int modXSoundtrack;
   /**
    * Running audio clock in the same units as nextTickSample; each output sample adds the
    * per-sample step computed in fill and advance.
    */
   public long sampleCarry;
   /**
    * Static and created lazily on first use, so every instance submits to the same pool.
    */
   public static ThreadPoolExecutor executor;
   /**
    * 14-bit value from controllers 16/48; when non-zero, note-on starts the sample part way in
    * through setVoiceVolume.
    */
   public int[] channelSend;
   /**
    * Newest voice per channel and exclusive-group slot; a new voice in the same slot releases the
    * previous one, and a program change clears the channel's row.
    */
   public Voice[][] groupVoices;
   /** tracks currently assigned to this synthesizer */
   public int activeCount;
   public static Object current;

   /**
    * Arrays cover 16 MIDI channels and 128 keys; resetAll at the end loads controller defaults and
    * copies defaultPrograms, still all zero here, into programs and banks.
    */
   public Synthesizer() {
      this.sequencer = new Sequencer();
      this.pendingNotes = new PriorityQueue();
      this.volume = 256;
      this.programs = new int[16];
      this.defaultPrograms = new int[16];
      this.banks = new int[16];
      this.channelVolume = new int[16];
      this.channelPan = new int[16];
      this.channelExpression = new int[16];
      this.modulationDepth = new int[16];
      this.channelFlags = new int[16];
      this.channelPitchRatio = new int[16];
      this.channelTuning = new int[16];
      this.channelPitchWheel = new int[16];
      this.pitchBend = new int[16];
      this.pitchBendRange = new int[16];
      this.rpnState = new int[16];
      this.channelSend = new int[16];
      this.voicesByKey = new Voice[16][128];
      this.groupVoices = new Voice[16][128];
      this.regionCache = new NodeCache(128, 1);
      SoundStream stream = new SoundStream();
      stream.activeVoices = new LinkedQueue();
      stream.output = new SoundFilterChain();
      stream.sampleFilter = this;
      this.voices = stream;
      this.resetAll();
   }

   /**
    * Cuts voices immediately instead of letting them release; a negative channel matches every
    * voice. Each oscillator gets a tick count of speed / 100 and moves to stream.output when its
    * flags are set. Only unreleased voices still own a voicesByKey slot, because every path that
    * sets releasePhase to 0 clears the slot first.
    */
   public final void allSoundOff(int channel) {
      SoundStream stream = this.voices;

      for (Voice voice = (Voice) stream.activeVoices.previousNode(); voice != null; voice = (Voice) stream.activeVoices.nextNode()) {
         if (channel < 0 || voice.channel == channel) {
            if (voice.osc != null) {
               voice.osc.setTicks(ResourceCache.speed / 100);
               if (voice.osc.flags != 0) {
                  stream.output.addNode(voice.osc);
               }

               voice.loader = null;
               voice.sample = null;
               voice.envelope = null;
               voice.osc = null;
            }

            if (voice.releasePhase < 0) {
               this.voicesByKey[voice.channel][voice.noteIndex] = null;
            }

            voice.unlink();
         }
      }

   }

   /**
    * Takes the same lock as fill and advance, so a change never lands part way through a rendered
    * block.
    */
   public final synchronized void setVolume(int volume) {
      this.volume = volume;
   }

   /**
    * Renders length samples from offset, splitting the block at each event time so events take
    * effect on the right sample. samplesPerTick is the clock step per output sample. Example: step
    * 10, nextTickSample - sampleCarry = 25, length 5: span 50 overshoots, count = (10 + 24) / 10 =
    * 3, so 3 samples render, the clock moves 30, events run, and the remaining 2 are tested again.
    */
   @Override
   public final synchronized void fill(int[] buffer, int offset, int length) {
      if (this.sequencer.midi.buffer != null) {
         int samplesPerTick = this.sequencer.tempo * 1000000 / ResourceCache.speed;

         while (true) {
            long span = (long) length * (long) samplesPerTick;
            // The rest of the block ends before the next event: move the clock and stop splitting.
            if (this.nextTickSample - (span + this.sampleCarry) >= 0L) {
               this.sampleCarry += span;
               break;
            }

            // Ceiling of the remaining clock distance over the step, which is the first sample at
            // or past the event.
            int count = (int) (((long) samplesPerTick + (this.nextTickSample - this.sampleCarry - 1L)) / (long) samplesPerTick);
            this.sampleCarry += (long) count * (long) samplesPerTick;
            this.voices.fill(buffer, offset, count);
            offset += count;
            length -= count;
            this.processEvents();
            // processEvents nulls the buffer once every track has ended; the rest of the block
            // then renders without events.
            if (this.sequencer.midi.buffer == null) {
               break;
            }
         }
      }

      // Final stretch of the block, or the whole block when nothing is playing.
      this.voices.fill(buffer, offset, length);
   }

   /**
    * Same event-splitting loop as fill, but voices only advance without writing audio, so skipped
    * time still fires every event in order.
    */
   @Override
   public final synchronized void advance(int length) {
      if (this.sequencer.midi.buffer != null) {
         int samplesPerTick = this.sequencer.tempo * 1000000 / ResourceCache.speed;

         while (true) {
            long span = (long) length * (long) samplesPerTick;
            if (this.nextTickSample - (span + this.sampleCarry) >= 0L) {
               this.sampleCarry += span;
               break;
            }

            int count = (int) (((long) samplesPerTick + (this.nextTickSample - this.sampleCarry - 1L)) / (long) samplesPerTick);
            this.sampleCarry += (long) count * (long) samplesPerTick;
            this.voices.advance(count);
            length -= count;
            this.processEvents();
            if (this.sequencer.midi.buffer == null) {
               break;
            }
         }
      }

      this.voices.advance(length);
   }

   /**
    * The voice stream is the only child, which is why nextSibling below returns null.
    */
   @Override
   public final synchronized CacheNode firstChild() {
      return this.voices;
   }

   @Override
   public final synchronized int getCost() {
      return 0;
   }

   @Override
   public final synchronized CacheNode nextSibling() {
      return null;
   }

   /**
    * Nulling midi.buffer is the state that isPlaying, fill and advance test; resetAll then cuts
    * voices and restores channel defaults.
    */
   public final synchronized void stop() {
      Sequencer sequencer = this.sequencer;
      sequencer.midi.buffer = null;
      sequencer.midiBytes = null;
      sequencer.positions = null;
      sequencer.nextTicks = null;
      sequencer.trackCommands = null;
      this.resetAll();
   }

   public final synchronized boolean isPlaying() {
      return this.sequencer.midi.buffer != null;
   }

   /**
    * Runs only while flag 2 is set: starts the release of channel voices that noteOff left
    * sounding without a key slot. Controller 65 going up and resetChannel both call it before
    * clearing the bit.
    */
   public final void releaseSustained(int channel) {
      if ((this.channelFlags[channel] & 2) != 0) {
         SoundStream stream = this.voices;

         for (Voice voice = (Voice) stream.activeVoices.previousNode(); voice != null; voice = (Voice) stream.activeVoices.nextNode()) {
            if (voice.channel == channel && this.voicesByKey[channel][voice.noteIndex] == null && voice.releasePhase < 0) {
               voice.releasePhase = 0;
            }
         }

      }
   }

   /**
    * For each noteMap entry, the key is a program id that is looked up in regionCache, or loaded
    * and cached. buildGroups then decides whether it is ready; on success one QueuedNote per
    * pending decoder goes into pendingNotes. Returns true only when every entry both loaded and
    * built; pendingNotes is cleared first, so entries from an earlier call are dropped.
    */
   public final synchronized boolean queueNotes(MidiSequence sequence, DownloadChunk chunk, ModelSource protocol) {
      synchronized (this.pendingNotes) {
         this.pendingNotes.clear();
      }

      boolean allLoaded = true;

      for (BitSetEntry bitSetEntry = (BitSetEntry) sequence.noteMap.rewind(); bitSetEntry != null; bitSetEntry = (BitSetEntry) sequence.noteMap.next()) {
         int id = (int) bitSetEntry.key;
         long key = id;
         ModelLoader loader = (ModelLoader) this.regionCache.findNode(key);
         load:
         {
            if (loader == null) {
               // A null loader leaves nothing cached and counts the entry as not loaded.
               loader = RegionLoader2.loader.loadModel(id, chunk);
               if (loader == null) {
                  break load;
               }

               this.regionCache.insert(loader, key);
            }

            if (loader.buildGroups(protocol, bitSetEntry.bits)) {
               PriorityQueue queue = this.pendingNotes;
               if (queue != null) {
                  synchronized (queue) {
                     for (FaceLink decoder : (ArrayList<FaceLink>) loader.pending) {
                        QueuedNote note = new QueuedNote();
                        note.index = bitSetEntry.index;
                        note.decoder = decoder;
                        this.pendingNotes.add(note);
                     }
                  }
               }

               // Success skips the allLoaded = false below; the labelled block reaches that line
               // only on failure.
               continue;
            }
         }

         allLoaded = false;
      }

      return allLoaded;
   }

   /**
    * Starts a WorkerTask2 for this synthesizer. The earlier task's flag is set to true first and
    * the new task gets its own flag, so only the newest submitted task holds a false flag.
    */
   public final void queueNotesReset() {
      if (this.pendingNotes != null) {
         AtomicBoolean previous = cancelFlag;
         if (previous != null) {
            previous.set(true);
         }

         AtomicBoolean flag = cancelFlag = new AtomicBoolean(false);
         if (executor == null) {
            int processors = Runtime.getRuntime().availableProcessors();
            executor = new ThreadPoolExecutor(0, processors, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new LoadThreadFactory(1));
         }

         executor.submit(new WorkerTask2(this, flag));
      }
   }

   /**
    * Pitch is in 1/256 semitone units, 3072 per octave (3.2552e-4 = 1/3072). It sums the glide
    * offset rate * rateScale >> 12, the note offset, pitch bend and vibrato, then converts to a
    * playback step with 8 fractional bits. Example: pitch 0 with a sample rate equal to
    * ResourceCache.speed gives 256, one source sample per output sample; each +3072 doubles it.
    */
   public final int computePitch(Voice voice) {
      int pitch = (voice.rate * voice.rateScale >> 12) + voice.pitchOffset;
      int channel = voice.channel;
      // Example: bend 16383 with range 256 gives (8191 * 256) >> 12 = 511, about two semitones up.
      pitch += (this.pitchBend[channel] - 8192) * this.pitchBendRange[channel] >> 12;
      TextBuffer envelope = voice.envelope;
      // Vibrato applies only when the envelope's rate (wordWrap, which renderVoice adds to ageSum
      // each step) is positive.
      if (envelope.wordWrap > 0) {
         int depth = envelope.lineHeight;
         if (depth > 0 || this.modulationDepth[channel] > 0) {
            int amplitude = depth << 2;
            int delay = envelope.widthMode << 1;
            int age = voice.age;
            // Depth ramps linearly from 0 to lineHeight * 4 over the first widthMode * 2 steps of
            // age, plus channel modulation >> 7; the sine treats ageSum mod 512 as one full cycle
            // (0.01227 = 2 * pi / 512).
            pitch += (int) (((age < delay ? amplitude * age / delay : amplitude) + (this.modulationDepth[channel] >> 7))
                  * Math.sin((voice.ageSum & 511) * 0.01227184630308513D));
         }
      }

      double scale = voice.sample.sampleRate * 256;
      int step = (int) (Math.pow(2.0D, pitch * 3.255208333333333E-4D) * scale / ResourceCache.speed + 0.5D);
      // A very low pitch still yields a step of at least 1.
      if (step < 1) {
         return 1;
      }

      return step;
   }

   /**
    * Unlinks every cached loader, so note-ons find no instrument until queueNotes fills the cache
    * again.
    */
   public final synchronized void clearRegions() {
      for (ModelLoader loader = (ModelLoader) this.regionCache.rewind(); loader != null; loader = (ModelLoader) this.regionCache.next()) {
         loader.unlink();
      }

   }

   /**
    * The key slot is always cleared. Normally the voice starts its release; with flag 2 set it is
    * released only when another unreleased voice remains on the channel, so the last held voice
    * keeps sounding for the next note-on to retune until releaseSustained ends it.
    */
   public final void noteOff(int channel, int key) {
      Voice[] keys = this.voicesByKey[channel];
      Voice voice = keys[key];
      if (voice != null) {
         keys[key] = null;
         if ((this.channelFlags[channel] & 2) != 0) {
            SoundStream stream = this.voices;

            for (Voice other = (Voice) stream.activeVoices.previousNode(); other != null; other = (Voice) stream.activeVoices.nextNode()) {
               if (other.channel == voice.channel && other.releasePhase < 0 && other != voice) {
                  voice.releasePhase = 0;
                  return;
               }
            }

            return;
         }

         voice.releasePhase = 0;
      }
   }

   /**
    * Sets the oscillator's start position from channelSend, not its volume. The position is in
    * 1/256 sample units, send * length / 64, so send 16383 lands near the end; e.g. length 1000
    * and send 8192 give 128000, sample 500. For a looping sample the range also covers the part
    * after startOffset a second time.
    */
   public final void setVoiceVolume(Voice voice, boolean loop) {
      SampleBuffer sample = voice.sample;
      int length = sample.samples.length;
      int position;
      if (loop && sample.looping) {
         int span = length + length - sample.startOffset;
         position = (int) ((long) this.channelSend[voice.channel] * span >> 6);
         int end = length << 8;
         if (position >= end) {
            // Reflect past the end: position end maps to end - 1, and larger values walk back
            // toward the start.
            position = end + end - 1 - position;
            Oscillator reversed = voice.osc;
            synchronized (reversed) {
               int gain = reversed.gain;
               // The absolute value negated, so the step's sign ends up negative whatever it was;
               // renderVoice keeps that sign when it sets the magnitude.
               reversed.gain = -((gain >> 31 ^ gain) + (gain >>> 31));
            }
         }
      } else {
         position = (int) ((long) this.channelSend[voice.channel] * length >> 6);
      }

      Oscillator osc = voice.osc;
      synchronized (osc) {
         int limit = osc.owner.samples.length << 8;
         // Clamp to between -1 and the sample end in the same 1/256 units.
         if (position < -1) {
            position = -1;
         }

         osc.position = position <= limit ? position : limit;
      }
   }

   /**
    * Combines channel volume and expression (product >> 13), squares that for a power curve, then
    * applies note velocity and master volume; each shift adds half its divisor to round. Defaults
    * 12800 and 16383 give level 25598, squared to 19997. Decay then halves the result each time
    * phaseA * maxWidth grows by 51200.
    */
   public final int computeVolume(Voice voice) {
      TextBuffer envelope = voice.envelope;
      int channel = voice.channel;
      int level = this.channelVolume[channel] * this.channelExpression[channel] + 4096 >> 13;
      int result = ((level * level + 16384 >> 15) * voice.velocity + 16384 >> 15) * this.volume + 128 >> 8;
      int decay = envelope.maxWidth;
      if (decay > 0) {
         result = (int) (Math.pow(0.5D, voice.phaseA * 1.953125E-5D * decay) * result + 0.5D);
      }

      // Attack curve as byte pairs (position >> 8, gain) with 64 as unity gain; gain is
      // interpolated linearly toward the next pair by phaseB, using the indexB that renderVoice
      // keeps current.
      byte[] attack = (byte[]) envelope.metrics;
      if (attack != null) {
         int phase = voice.phaseB;
         int index = voice.indexB;
         int gain = attack[index + 1];
         if (index < attack.length - 2) {
            int start = (attack[index] & 255) << 8;
            int end = (attack[index + 2] & 255) << 8;
            gain += (phase - start) * (attack[index + 3] - gain) / (end - start);
         }

         result = result * gain + 32 >> 6;
      }

      // The release curve applies only once releasePhase is above 0, so a voice whose release has
      // just been set to 0 keeps its held level.
      int release = voice.releasePhase;
      if (release > 0) {
         byte[] releaseCurve = (byte[]) envelope.chars;
         if (releaseCurve != null) {
            int index = voice.indexC;
            int gain = releaseCurve[index + 1];
            if (index < releaseCurve.length - 2) {
               int start = (releaseCurve[index] & 255) << 8;
               int end = (releaseCurve[index + 2] & 255) << 8;
               gain += (releaseCurve[index + 3] - gain) * (release - start) / (end - start);
            }

            return gain * result + 32 >> 6;
         }
      }

      return result;
   }

   /**
    * Restores defaults for one channel, or for all 16 when channel is negative: volume 12800 (100
    * << 7), pan, bend, tuning and pitch wheel at centre 8192, full expression. Pedal-held voices
    * are released before channelFlags is cleared, because both release helpers check those bits.
    */
   public final void resetChannel(int channel) {
      if (channel >= 0) {
         this.channelVolume[channel] = 12800;
         this.channelPan[channel] = 8192;
         this.channelExpression[channel] = 16383;
         this.pitchBend[channel] = 8192;
         this.modulationDepth[channel] = 0;
         this.channelTuning[channel] = 8192;
         this.releaseSustained(channel);
         this.releaseSostenuto(channel);
         this.channelFlags[channel] = 0;
         this.rpnState[channel] = 32767;
         this.pitchBendRange[channel] = 256;
         this.channelSend[channel] = 0;
         this.setPitchWheel(channel, 8192);
      } else {
         for (int index = 0; index < 16; ++index) {
            this.resetChannel(index);
         }
      }

   }

   /**
    * Programs return to defaultPrograms and banks take their bank part (& -128 clears the low 7
    * bits), so a later program change selects within the default bank.
    */
   public final void resetAll() {
      this.allSoundOff(-1);
      this.resetChannel(-1);

      int channel;
      for (channel = 0; channel < 16; ++channel) {
         this.programs[channel] = this.defaultPrograms[channel];
      }

      for (channel = 0; channel < 16; ++channel) {
         this.banks[channel] = this.defaultPrograms[channel] & -128;
      }

   }

   /**
    * Runs only while flag 4 is set: zeroes stepCount on every voice of the channel. Controller 81
    * going up and resetChannel call it before clearing the bit.
    */
   public final void releaseSostenuto(int channel) {
      if ((this.channelFlags[channel] & 4) != 0) {
         SoundStream stream = this.voices;

         for (Voice voice = (Voice) stream.activeVoices.previousNode(); voice != null; voice = (Voice) stream.activeVoices.nextNode()) {
            if (voice.channel == channel) {
               voice.stepCount = 0;
            }
         }

      }
   }

   /**
    * Pan is 14-bit with 8192 as centre; keyRange comes from the loader's per-key byte. Below
    * centre the pan scales by keyRange / 64, e.g. pan 4096 with keyRange 64 stays (4096 * 64 + 32)
    * >> 6 = 4096. From centre up the result is mirrored around 16384 using 128 - keyRange.
    */
   public final int computePan(Voice voice) {
      int pan = this.channelPan[voice.channel];
      if (pan < 8192) {
         return pan * voice.keyRange + 32 >> 6;
      }

      return 16384 - (ViewHelper.scaleOffset(16384, pan, 128 - voice.keyRange, 32) >> 6);
   }

   /**
    * Runs every event due at currentTick on all tracks, then stores the next due track, tick and
    * clock position. The outer loop compares against the unchanged currentTick, so every track
    * sharing that tick is drained; the inner loop keeps reading one track while its next tick
    * equals tick. Each event's delta time is read right after it, so positions always points at
    * the next event.
    */
   public final void processEvents() {
      int track = this.currentTrack;
      int tick = this.currentTick;
      long tickSample = this.nextTickSample;

      while (tick == this.currentTick) {
         Sequencer sequencer;
         events:
         while (true) {
            sequencer = this.sequencer;
            if (tick != sequencer.nextTicks[track]) {
               break;
            }

            ByteReader midi = sequencer.midi;
            int position = sequencer.positions[track];
            midi.position = position;
            byte statusByte = midi.buffer[position];
            int command;
            // Running status: a byte with the top bit set is a new status, remembered per track;
            // otherwise the stored status applies and this byte is already data.
            if (statusByte < 0) {
               command = statusByte & 255;
               sequencer.trackCommands[track] = command;
               position++;
               midi.position = position;
            } else {
               command = sequencer.trackCommands[track];
            }

            int event;
            // 240 and 247 are system-exclusive blocks with a variable-length size. Other statuses
            // decode to a packed event: status in bits 0-7, first data byte in bits 8-14, second
            // in bits 16-22; the value 1 ends the track.
            if (command != 240 && command != 247) {
               event = sequencer.decodeEvent(track, command);
            } else {
               int length = midi.readVarIntBase128();
               if (command == 247 && length > 0) {
                  byte[] data = midi.buffer;
                  int offset = midi.position;
                  int embedded = data[offset] & 255;
                  // a system common or realtime message carried inside an escape block is decoded as an event
                  if (embedded >= 241 && embedded <= 243 || embedded == 246 || embedded == 248 || embedded >= 250 && embedded <= 252 || embedded == 254) {
                     offset++;
                     midi.position = offset;
                     sequencer.trackCommands[track] = embedded;
                     event = sequencer.decodeEvent(track, embedded);
                  } else {
                     // Any other escaped data is skipped whole; event 0 matches no dispatch case
                     // below.
                     midi.position += length;
                     event = 0;
                  }
               } else {
                  midi.position += length;
                  event = 0;
               }
            }

            // End of track: position -1 marks it finished, and the delta read below is skipped. If
            // another track still has a position, the loop moves on to the next track. Otherwise
            // the same teardown as stop runs and the method returns without storing a new tick.
            if (event == 1) {
               sequencer.midi.position = -1;
               int[] positions = sequencer.positions;
               positions[track] = -1;
               int count = positions.length;
               for (int index = 0; index < count; index++) {
                  if (sequencer.positions[index] >= 0) {
                     break events;
                  }
               }

               this.resetAll();
               sequencer.midi.buffer = null;
               sequencer.midiBytes = null;
               sequencer.positions = null;
               sequencer.nextTicks = null;
               sequencer.trackCommands = null;
               return;
            }

            dispatch:
            {
               // Only packed values with the status bit set are dispatched.
               if ((event & 128) != 0) {
                  int type = event & 240;
                  if (type == 128) {
                     this.noteOff(event & 15, event >> 8 & 127);
                  } else {
                     SoundStream stream = this.voices;
                     if (type == 144) {
                        int channel = event & 15;
                        int key = event >> 8 & 127;
                        int noteVelocity = event >> 16 & 127;
                        if (noteVelocity > 0) {
                           // A repeated key first ends its previous voice.
                           this.noteOff(channel, key);
                           if ((this.channelFlags[channel] & 2) != 0) {
                              // while the legato pedal is down, a held voice on this channel moves to the new key
                              LinkedQueue list = stream.activeVoices;
                              LinkNode sentinel = list.sentinel;
                              LinkNode node = sentinel.previous;
                              boolean hasNext;
                              if (node == sentinel) {
                                 list.cursor = null;
                                 hasNext = false;
                              } else {
                                 list.cursor = node.previous;
                                 hasNext = true;
                              }

                              while (true) {
                                 if (hasNext) {
                                    Voice held = (Voice) node;
                                    if (held == null) {
                                       break;
                                    }

                                    if (held.channel == channel && held.releasePhase < 0) {
                                       int oldKey = held.noteIndex;
                                       this.voicesByKey[channel][oldKey] = null;
                                       this.voicesByKey[channel][key] = held;
                                       int currentPitch = held.rate * held.rateScale >> 12;
                                       int offset = held.pitchOffset;
                                       // The pitch offset moves by the key difference (256 per
                                       // semitone) and rate absorbs the change, so the sounding
                                       // pitch stays the same; renderVoice then shrinks rateScale
                                       // from 4096 toward 0, sliding to the new key. Example: 60
                                       // to 62 with rate 0 raises pitchOffset by 512 and sets rate
                                       // to -512.
                                       held.rate = currentPitch + offset - (held.pitchOffset = offset + (key - oldKey << 8));
                                       held.rateScale = 4096;
                                       held.noteIndex = key;
                                       break dispatch;
                                    }

                                    list = stream.activeVoices;
                                    node = list.cursor;
                                    if (node == list.sentinel) {
                                       list.cursor = null;
                                       hasNext = false;
                                       continue;
                                    }

                                    list.cursor = node.previous;
                                    hasNext = true;
                                 } else {
                                    node = null;
                                    hasNext = true;
                                 }
                              }
                           }

                           // Program number including bank bits selects the loader; without a
                           // cached loader or a decoder for this key the note is silent.
                           long program = this.programs[channel];
                           ModelLoader loader = (ModelLoader) this.regionCache.findNode(program);
                           if (loader != null) {
                              FaceLink decoder = loader.faceTextures[key];
                              if (decoder != null) {
                                 ModelSource state = decoder.state;
                                 SampleBuffer sample;
                                 // Decoding runs under the state's lock; a null state or a null
                                 // decode result also leaves the note silent.
                                 if (state != null) {
                                    ((ReentrantLock) state.lock).lock();
                                    try {
                                       sample = decoder.decodeSamples();
                                    } finally {
                                       ((ReentrantLock) state.lock).unlock();
                                    }
                                 } else {
                                    sample = null;
                                 }

                                 if (sample != null) {
                                    Voice voice = new Voice();
                                    voice.channel = channel;
                                    voice.loader = loader;
                                    voice.sample = sample;
                                    voice.envelope = loader.faceGroups[key];
                                    voice.groupSlot = loader.vertexFlags[key];
                                    voice.noteIndex = key;
                                    // Squared note velocity times the key's gain byte and the
                                    // loader's faceCount, >> 11 with rounding; e.g. velocity 127
                                    // with both factors 1 gives (16129 + 1024) >> 11 = 8.
                                    voice.velocity = noteVelocity * noteVelocity * loader.faceBytes[key] * loader.faceCount + 1024 >> 11;
                                    voice.keyRange = loader.faceTypes[key] & 255;
                                    short[] faceAlpha = loader.faceAlpha;
                                    // Root offset: the key at 256 per semitone minus the low 15
                                    // bits of faceAlpha; the sign bit of faceAlpha marks a looping
                                    // sample.
                                    voice.pitchOffset = (key << 8) - (faceAlpha[key] & 0x7fff);
                                    voice.phaseA = 0;
                                    voice.phaseB = 0;
                                    voice.indexB = 0;
                                    // -1 marks a held voice; release sets it to 0 and renderVoice
                                    // counts it up.
                                    voice.releasePhase = -1;
                                    voice.indexC = 0;
                                    // With a start offset the oscillator begins at volume 0;
                                    // renderVoice passes the computed volume to setMix on later
                                    // steps.
                                    if (this.channelSend[channel] == 0) {
                                       voice.osc = Oscillator.create(sample, this.computePitch(voice), this.computeVolume(voice), this.computePan(voice));
                                    } else {
                                       voice.osc = Oscillator.create(sample, this.computePitch(voice), 0, this.computePan(voice));
                                       this.setVoiceVolume(voice, faceAlpha[key] < 0);
                                    }

                                    if (faceAlpha[key] < 0) {
                                       voice.osc.setLoopCount(-1);
                                    }

                                    // Exclusive group: a still-held voice in the same slot loses
                                    // its key slot and starts releasing before this voice takes
                                    // the slot.
                                    int slot = voice.groupSlot;
                                    if (slot >= 0) {
                                       Voice previous = this.groupVoices[channel][slot];
                                       if (previous != null && previous.releasePhase < 0) {
                                          this.voicesByKey[channel][previous.noteIndex] = null;
                                          previous.releasePhase = 0;
                                       }

                                       this.groupVoices[channel][slot] = voice;
                                    }

                                    stream.activeVoices.addLast(voice);
                                    // Mapping the key lets a later note-off or same-key note-on
                                    // find this voice.
                                    this.voicesByKey[channel][key] = voice;
                                 }
                              }
                           }
                        } else {
                           this.noteOff(channel, key);
                        }
                     } else if (type != 160) {
                        if (type == 176) {
                           int channel = event & 15;
                           int controller = event >> 8 & 127;
                           int value = event >> 16 & 127;
                           // Each MSB controller n writes bits 7-13 and its partner n + 32 writes
                           // bits 0-6, keeping the other half. Bank select is the exception,
                           // filling bits 14-20 and 7-13 above the 7-bit program number.
                           if (controller == 0) {
                              this.banks[channel] = (value << 14) + (this.banks[channel] & ~0x1fc000);
                           }

                           if (controller == 32) {
                              this.banks[channel] = (value << 7) + (this.banks[channel] & ~0x3f80);
                           }

                           if (controller == 1) {
                              this.modulationDepth[channel] = (value << 7) + (this.modulationDepth[channel] & ~0x3f80);
                           }

                           if (controller == 33) {
                              this.modulationDepth[channel] = (this.modulationDepth[channel] & ~0x7f) + value;
                           }

                           if (controller == 5) {
                              this.channelTuning[channel] = (value << 7) + (this.channelTuning[channel] & ~0x3f80);
                           }

                           if (controller == 37) {
                              this.channelTuning[channel] = (this.channelTuning[channel] & ~0x7f) + value;
                           }

                           if (controller == 7) {
                              this.channelVolume[channel] = (value << 7) + (this.channelVolume[channel] & ~0x3f80);
                           }

                           if (controller == 39) {
                              this.channelVolume[channel] = (this.channelVolume[channel] & ~0x7f) + value;
                           }

                           if (controller == 10) {
                              this.channelPan[channel] = (value << 7) + (this.channelPan[channel] & ~0x3f80);
                           }

                           if (controller == 42) {
                              this.channelPan[channel] = (this.channelPan[channel] & ~0x7f) + value;
                           }

                           if (controller == 11) {
                              this.channelExpression[channel] = (value << 7) + (this.channelExpression[channel] & ~0x3f80);
                           }

                           if (controller == 43) {
                              this.channelExpression[channel] = (this.channelExpression[channel] & ~0x7f) + value;
                           }

                           // Pedal controllers count value 64 and up as down. When 65 or 81 goes
                           // up, the matching release helper runs while the bit is still set.
                           if (controller == 64) {
                              if (value >= 64) {
                                 this.channelFlags[channel] |= 1;
                              } else {
                                 this.channelFlags[channel] &= ~1;
                              }
                           }

                           if (controller == 65) {
                              if (value >= 64) {
                                 this.channelFlags[channel] |= 2;
                              } else {
                                 this.releaseSustained(channel);
                                 this.channelFlags[channel] &= ~2;
                              }
                           }

                           // NRPN selects (99/98) leave bit 14 clear and RPN selects (101/100) set
                           // it, so only RPN 0,0 gives exactly 16384 and enables data entry.
                           if (controller == 99) {
                              this.rpnState[channel] = (value << 7) + (this.rpnState[channel] & 0x7f);
                           }

                           if (controller == 98) {
                              this.rpnState[channel] = (this.rpnState[channel] & 0x3f80) + value;
                           }

                           if (controller == 101) {
                              this.rpnState[channel] = (value << 7) + (this.rpnState[channel] & 0x7f) + 16384;
                           }

                           if (controller == 100) {
                              this.rpnState[channel] = (this.rpnState[channel] & 0x3f80) + value + 16384;
                           }

                           // 120 cuts sound at once, 121 resets the channel's controllers, 123
                           // releases held notes on the channel so they fade through their release
                           // curves.
                           if (controller == 120) {
                              this.allSoundOff(channel);
                           }

                           if (controller == 121) {
                              this.resetChannel(channel);
                           }

                           if (controller == 123) {
                              for (Voice voice = (Voice) stream.activeVoices.previousNode(); voice != null; voice = (Voice) stream.activeVoices.nextNode()) {
                                 if ((channel < 0 || voice.channel == channel) && voice.releasePhase < 0) {
                                    this.voicesByKey[voice.channel][voice.noteIndex] = null;
                                    voice.releasePhase = 0;
                                 }
                              }
                           }

                           // Data entry (6 coarse, 38 fine) only targets pitch bend range and does
                           // nothing with any other parameter selected.
                           if (controller == 6 && this.rpnState[channel] == 16384) {
                              this.pitchBendRange[channel] = (value << 7) + (this.pitchBendRange[channel] & ~0x3f80);
                           }

                           if (controller == 38 && this.rpnState[channel] == 16384) {
                              this.pitchBendRange[channel] = (this.pitchBendRange[channel] & ~0x7f) + value;
                           }

                           if (controller == 16) {
                              this.channelSend[channel] = (value << 7) + (this.channelSend[channel] & ~0x3f80);
                           }

                           if (controller == 48) {
                              this.channelSend[channel] = (this.channelSend[channel] & ~0x7f) + value;
                           }

                           if (controller == 81) {
                              if (value >= 64) {
                                 this.channelFlags[channel] |= 4;
                              } else {
                                 this.releaseSostenuto(channel);
                                 this.channelFlags[channel] &= ~4;
                              }
                           }

                           // 17/49 feed the same coarse/fine scheme into setPitchWheel, which also
                           // recomputes channelPitchRatio.
                           if (controller == 17) {
                              this.setPitchWheel(channel, (value << 7) + (this.channelPitchWheel[channel] & ~0x3f80));
                           }

                           if (controller == 49) {
                              this.setPitchWheel(channel, value + (this.channelPitchWheel[channel] & ~0x7f));
                           }
                        } else if (type == 192) {
                           int channel = event & 15;
                           // Program change adds the channel's bank bits; only a different program
                           // clears the channel's exclusive-group table.
                           int program = (event >> 8 & 127) + this.banks[channel];
                           if (program != this.programs[channel]) {
                              this.programs[channel] = program;

                              for (int slot = 0; slot < 128; slot++) {
                                 this.groupVoices[channel][slot] = null;
                              }
                           }
                        } else if (type != 208) {
                           if (type == 224) {
                              // The first data byte gives the low 7 bits; >> 9 with mask 0x3f80
                              // moves the second data byte from bits 16-22 into bits 7-13.
                              this.pitchBend[event & 15] = (event >> 8 & 127) + (event >> 9 & 0x3f80);
                           } else if ((event & 255) == 255) {
                              this.resetAll();
                           }
                        }
                     }
                  }
               }
            }

            // Delta time to this track's next event, which also leaves the reader at that event
            // for positions.
            int delta = sequencer.midi.readVarInt();
            sequencer.nextTicks[track] += delta;
            sequencer.positions[track] = sequencer.midi.position;
         }

         // findNextTrack chooses the next track; if its tick equals the old currentTick, the outer
         // loop keeps draining.
         track = sequencer.findNextTrack();
         tick = sequencer.nextTicks[track];
         // Convert the tick into the clock units that fill and advance compare against.
         tickSample = (long) tick * sequencer.sampleRate + sequencer.tickBase;
      }

      this.currentTrack = track;
      this.currentTick = tick;
      this.nextTickSample = tickSample;
   }

   /**
    * Returns true once the voice has no oscillator. A released voice is also unlinked and cleared
    * from its group slot, while a held voice without one only reports true and stays in the list.
    */
   public final boolean recycleVoice(Voice voice) {
      if (voice.osc == null) {
         if (voice.releasePhase >= 0) {
            voice.unlink();

            if (voice.groupSlot > 0 && voice == this.groupVoices[voice.channel][voice.groupSlot]) {
               this.groupVoices[voice.channel][voice.groupSlot] = null;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * One control step for a voice; returns true when the voice has ended and false while it keeps
    * playing. Released voices whose oscillator is missing or outside the sample end at once.
    * Otherwise glide, pitch, vibrato age and the decay, attack and release phases advance; when an
    * envelope finishes, the oscillator renders or skips its last length samples and is detached.
    */
   public final boolean renderVoice(Voice voice, int[] buffer, int offset, int length) {
      // Each control step covers speed / 100 samples.
      voice.tickBudget = ResourceCache.speed / 100;
      if (voice.releasePhase >= 0) {
         Oscillator current = voice.osc;
         int position;
         if (current == null || (position = current.position) < 0 || position >= current.owner.samples.length << 8) {
            voice.loader = null;
            voice.sample = null;
            voice.envelope = null;
            voice.osc = null;
            voice.unlink();
            int slot = voice.groupSlot;
            if (slot > 0) {
               Voice[] group = this.groupVoices[voice.channel];
               if (voice == group[slot]) {
                  group[slot] = null;
                  return true;
               }
            }

            return true;
         }
      }

      int rateScale = voice.rateScale;
      if (rateScale > 0) {
         // Glide shrink per step is 16 * 2^(channelTuning / 2032); the default 8192 gives about
         // 262, so a fresh 4096 reaches 0 in about 16 steps, where it is clamped and the glide
         // stops.
         int scaled = rateScale - (int) (Math.pow(2.0D, this.channelTuning[voice.channel] * 4.921259842519685E-4D) * 16.0D + 0.5D);
         voice.rateScale = scaled < 0 ? 0 : scaled;
      }

      Oscillator osc = voice.osc;
      int pitch = this.computePitch(voice);
      synchronized (osc) {
         // Keep the sign already on the oscillator's step, which setVoiceVolume may have made
         // negative, and replace only its magnitude.
         if (osc.gain < 0) {
            osc.gain = -pitch;
         } else {
            osc.gain = pitch;
         }
      }

      TextBuffer envelope = voice.envelope;
      ++voice.age;
      voice.ageSum += envelope.wordWrap;
      // Distance from key 60 in octaves divided by 64 (1/196608 = 1/(3072 * 64)), including any
      // glide offset. Envelope rates multiply their step by 2^(rate * keyScale); e.g. key 72 with
      // rate 64 gives keyScale 1/64 and a step of 256 instead of 128.
      double keyScale = ((voice.noteIndex - 60 << 8) + (voice.rate * voice.rateScale >> 12)) * 5.086263020833333E-6D;
      if (envelope.maxWidth > 0) {
         int rate = envelope.justifyMode;
         if (rate > 0) {
            voice.phaseA += (int) (Math.pow(2.0D, rate * keyScale) * 128.0D + 0.5D);
         } else {
            voice.phaseA += 128;
         }
      }

      boolean finished;
      attack:
      {
         if ((byte[]) envelope.metrics != null) {
            int rate = envelope.wrapMode;
            if (rate > 0) {
               voice.phaseB += (int) (Math.pow(2.0D, rate * keyScale) * 128.0D + 0.5D);
            } else {
               voice.phaseB += 128;
            }

            // Move indexB past every curve point whose position (byte << 8) phaseB has passed;
            // reaching the last point with gain 0 ends the voice.
            while (true) {
               int index = voice.indexB;
               byte[] curve = (byte[]) envelope.metrics;
               if (index < curve.length - 2) {
                  int next = index + 2;
                  if (voice.phaseB > (curve[next] & 255) << 8) {
                     voice.indexB = next;
                     continue;
                  }
               }

               if (curve.length - 2 == index && curve[index + 1] == 0) {
                  finished = true;
                  break attack;
               }

               break;
            }
         }

         finished = false;
      }

      int release = voice.releasePhase;
      if (release >= 0 && (byte[]) envelope.chars != null) {
         int channel = voice.channel;
         // The release phase stands still while flag 1 is set, and for the voice that currently
         // owns its exclusive-group slot.
         if ((this.channelFlags[channel] & 1) == 0) {
            int slot = voice.groupSlot;
            if (slot < 0 || voice != this.groupVoices[channel][slot]) {
               int rate = envelope.alignment;
               if (rate > 0) {
                  voice.releasePhase = release + (int) (Math.pow(2.0D, rate * keyScale) * 128.0D + 0.5D);
               } else {
                  voice.releasePhase = release + 128;
               }

               while (true) {
                  int index = voice.indexC;
                  byte[] curve = (byte[]) envelope.chars;
                  if (index < curve.length - 2) {
                     int next = index + 2;
                     if (voice.releasePhase > (curve[next] & 255) << 8) {
                        voice.indexC = next;
                        continue;
                     }
                  }

                  // Release ends on reaching the last curve point, whatever its gain.
                  if (curve.length - 2 == index) {
                     finished = true;
                  }

                  break;
               }
            }
         }
      }

      // Still sounding: setMix gets the step length with the new volume and pan.
      if (!finished) {
         voice.osc.setMix(voice.tickBudget, this.computeVolume(voice), this.computePan(voice));
         return false;
      }

      // Ended: run the oscillator through this last block, move it to stream.output when its flags
      // are set, and drop the voice's references; a voice that was never released stays linked.
      voice.osc.setTicks(voice.tickBudget);
      if (buffer != null) {
         voice.osc.fill(buffer, offset, length);
      } else {
         voice.osc.advance(length);
      }

      if (voice.osc.flags != 0) {
         this.voices.output.addNode(voice.osc);
      }

      voice.loader = null;
      voice.sample = null;
      voice.envelope = null;
      voice.osc = null;
      if (voice.releasePhase >= 0) {
         voice.unlink();
         if (voice.groupSlot > 0 && voice == this.groupVoices[voice.channel][voice.groupSlot]) {
            this.groupVoices[voice.channel][voice.groupSlot] = null;
         }
      }

      return true;
   }

   /**
    * channelPitchRatio = 2^21 * 2^(value * 9 / 16384), so the 14-bit range spans nine octaves; the
    * reset value 8192 gives 2^21 * 2^4.5, about 47453133.
    */
   public final void setPitchWheel(int channel, int value) {
      this.channelPitchWheel[channel] = value;
      this.channelPitchRatio[channel] = (int) (Math.pow(2.0D, value * 5.4931640625E-4D) * 2097152.0D + 0.5D);
   }

   /**
    * Stops and resets first, then loads the bytes and reads each track's first delta time so
    * nextTicks holds every track's first event tick. The clock restarts at 0, and the first due
    * track with its clock position is stored so the next fill or advance runs events from there.
    */
   public final synchronized void play(MidiSequence sequence) {
      this.stop();
      this.sequencer.load(sequence.midiBytes);
      this.sampleCarry = 0L;

      int count = this.sequencer.positions.length;
      for (int index = 0; index < count; index++) {
         ByteReader midi = this.sequencer.midi;
         midi.position = this.sequencer.positions[index];
         int delta = midi.readVarInt();
         this.sequencer.nextTicks[index] += delta;
         this.sequencer.positions[index] = this.sequencer.midi.position;
      }

      int track = this.currentTrack = this.sequencer.findNextTrack();
      int tick = this.currentTick = this.sequencer.nextTicks[track];
      this.nextTickSample = (long) tick * this.sequencer.sampleRate + this.sequencer.tickBase;
   }
}
