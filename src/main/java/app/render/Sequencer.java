package app.render;

/**
 * Reads a standard MIDI file track by track. Times are kept in microseconds times tempo (the
 * file's ticks per quarter note): a tick t falls at t * sampleRate + tickBase, where sampleRate is
 * the current microseconds per quarter note and tickBase keeps that continuous across tempo
 * changes.
 */
public final class Sequencer {
   /** Data bytes after each status 0x80..0xFF; sysex (0xF0, 0xF7) is handled by the caller. */
   public static final byte[] MESSAGE_LENGTHS = {
      2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
      1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
      1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
      2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
      0, 1, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

   public final ByteReader midi = new ByteReader((byte[]) null);
   public byte[] midiBytes;
   /** ticks per quarter note */
   public int tempo;
   /** microseconds per quarter note */
   public long sampleRate;
   public long tickBase;
   public int[] positions;
   public int[] nextTicks;
   public int[] trackCommands;

   public final void load(byte[] bytes) {
      this.midiBytes = bytes;
      this.midi.buffer = bytes;
      // MThd: 4 tag, 4 length, 2 format, then the track count and division.
      this.midi.position = 10;
      int trackCount = this.midi.readUnsignedShort();
      this.tempo = this.midi.readUnsignedShort();
      this.sampleRate = 500000L;
      this.positions = new int[trackCount];

      int track = 0;
      while (track < trackCount) {
         int tag = this.midi.readInt();
         int length = this.midi.readInt();
         // "MTrk"
         if (tag == 1297379947) {
            this.positions[track++] = this.midi.position;
         }

         this.midi.position += length;
      }

      this.tickBase = 0L;
      this.nextTicks = new int[trackCount];
      this.trackCommands = new int[trackCount];
   }

   /**
    * Reads one event at midi.position. Returns 1 at end of track, 2 for a tempo change, 3 for other
    * meta events, otherwise the status with its data bytes at bits 8 and 16.
    */
   public final int decodeEvent(int track, int command) {
      if (command == 255) {
         int type = this.midi.readUnsignedByte();
         int length = this.midi.readVarIntBase128();
         if (type == 47) {
            this.midi.position += length;
            return 1;
         }

         if (type == 81) {
            int b0 = this.midi.readUnsignedByte();
            int b1 = this.midi.readUnsignedByte();
            int b2 = this.midi.readUnsignedByte();
            long newTempo = (b0 << 16) + (b1 << 8) + b2;
            // Keeps tick * sampleRate + tickBase continuous at this tick.
            this.tickBase += (long) this.nextTicks[track] * (this.sampleRate - newTempo);
            this.sampleRate = newTempo;
            this.midi.position += length - 3;
            return 2;
         }

         this.midi.position += length;
         return 3;
      }

      int count = MESSAGE_LENGTHS[command - 128];
      int event = command;
      if (count >= 1) {
         event |= this.midi.readUnsignedByte() << 8;
      }

      if (count >= 2) {
         event |= this.midi.readUnsignedByte() << 16;
      }

      return event;
   }

   /** The unfinished track with the earliest next tick (ties go to the lowest track). */
   public final int findNextTrack() {
      int count = this.positions.length;
      int best = -1;
      int bestTick = Integer.MAX_VALUE;
      for (int track = 0; track < count; ++track) {
         if (this.positions[track] >= 0 && this.nextTicks[track] < bestTick) {
            best = track;
            bestTick = this.nextTicks[track];
         }
      }

      return best;
   }
}
