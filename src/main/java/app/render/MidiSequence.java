/*
 * Decodes a packed music file into standard MIDI file bytes in midiBytes, and records in noteMap
 * which notes each program sounds. The packed data starts with an opcode stream of one byte per
 * event, followed by delta-time varints, controller numbers and separate value streams per event
 * kind; a trailer gives the track count and division. A first pass counts opcodes and controllers
 * to size the output and locate each stream. A second pass walks the opcodes again, advancing
 * every stream cursor in step, and writes MThd plus one MTrk chunk per track.
 */
package app.render;

import java.util.BitSet;

public final class MidiSequence extends LinkNode {
   public byte[] midiBytes;
   /**
    * Keyed by bank plus program; each BitSetEntry holds the notes sounded with nonzero velocity,
    * and in index the trackTime of the first such note.
    */
   public NodeCache noteMap;

   // Rebuilds a standard MIDI file from the packed, column-ordered event streams.
   public static MidiSequence readSequence(DownloadChunk chunk, int group, int file) {
      // Returns null when the chunk yields no bytes for this group and file.
      byte[] data = chunk.getFileDecoded(group, file, null);
      if (data == null) {
         return null;
      } else {
         PacketBuffer reader = new PacketBuffer(data);
         MidiSequence seq = new MidiSequence();
         seq.noteMap = new NodeCache(16, 1);
         // The last three bytes hold the track count (one byte) and the division (two bytes); the
         // opcodes start at 0.
         reader.position = reader.buffer.length - 3;
         int trackCount = reader.readUnsignedByte();
         int division = reader.readUnsignedShort();
         // Fixed bytes: 14 for MThd (8 header, 6 data) and 10 per track (8 for MTrk and its
         // length, 2 for the 2F 00 end marker); status and 0xFF bytes are added one by one below.
         int size = trackCount * 10 + 14;
         reader.position = 0;
         int tracksRead = 0;
         int escapeCount = 0;
         int noteOffCount = 0;
         int noteOnCount = 0;
         int polyCount = 0;
         int bendCount = 0;
         int pitchCount = 0;
         int aftertouchCount = 0;
         int programCount = 0;

         while(tracksRead < trackCount) {
            int lastNibble = -1;

            while(true) {
               int status = reader.readUnsignedByte();
               // Mirrors the second pass's running-status test, so an opcode with a zero high
               // nibble and the same type as the previous one costs no status byte.
               if (status != lastNibble) {
                  ++size;
               }

               lastNibble = status & 15;
               // Opcode 7 ends a track and 23 is a tempo event; otherwise the low nibble 0 to 6
               // picks the kind, and anything else throws.
               if (status == 7) {
                  ++tracksRead;
                  break;
               }

               if (status == 23) {
                  ++escapeCount;
               } else if (lastNibble == 0) {
                  ++noteOffCount;
               } else if (lastNibble == 1) {
                  ++noteOnCount;
               } else if (lastNibble == 2) {
                  ++polyCount;
               } else if (lastNibble == 3) {
                  ++bendCount;
               } else if (lastNibble == 4) {
                  ++aftertouchCount;
               } else if (lastNibble == 5) {
                  ++pitchCount;
               } else {
                  if (lastNibble != 6) {
                     throw new RuntimeException();
                  }

                  ++programCount;
               }
            }
         }

         int noteCount = noteOffCount + noteOnCount;
         // Data bytes per event: 5 for tempo (51 03 plus three value bytes), 2 for types 0, 1, 2,
         // 3 and 5, and 1 for types 4 and 6.
         size += escapeCount * 5 + (noteCount + polyCount + bendCount + pitchCount) * 2 + aftertouchCount + programCount;
         int deltaStart = reader.position;
         // One delta varint exists per opcode, including each track's end opcode, hence the start
         // at trackCount.
         int eventCount = trackCount;
         eventCount += escapeCount;
         eventCount += polyCount;
         eventCount += noteOffCount;
         eventCount += noteOnCount;
         eventCount += bendCount;
         eventCount += aftertouchCount;
         eventCount += pitchCount;
         eventCount += programCount;

         for(int i = 0; i < eventCount; ++i) {
            reader.readVarInt();
         }

         int controllerPos = reader.position;
         // The delta bytes are counted as they are, since each value read is re-emitted with
         // writeVarInt.
         int outputSize = controllerPos - deltaStart + size;
         int modeCount = 0;
         int modCount = 0;
         int volumeCount = 0;
         int panCount = 0;
         int otherCount = 0;
         int lsbModCount = 0;
         int lsbVolumeCount = 0;
         int lsbPanCount = 0;
         int nrpnMsbCount = 0;
         int nrpnLsbCount = 0;
         int rpnMsbCount = 0;
         int rpnLsbCount = 0;
         int controller = 0;

         for(int j = 0; j < polyCount; ++j) {
            // Controller numbers are delta-coded modulo 128: bytes 7, 3, 125 give 7, 10, 7.
            controller = reader.readUnsignedByte() + controller & 127;
            // Controllers 0 and 32 count toward programCount because their values sit in the
            // program stream; 64, 65, 120, 121 and 123 share the mode stream.
            if (controller == 0) {
               ++programCount;
            } else if (controller == 32) {
               ++programCount;
            } else if (controller == 1) {
               ++modCount;
            } else if (controller == 33) {
               ++lsbModCount;
            } else if (controller == 7) {
               ++volumeCount;
            } else if (controller == 39) {
               ++lsbVolumeCount;
            } else if (controller == 10) {
               ++panCount;
            } else if (controller == 42) {
               ++lsbPanCount;
            } else if (controller == 99) {
               ++nrpnMsbCount;
            } else if (controller == 98) {
               ++nrpnLsbCount;
            } else if (controller == 101) {
               ++rpnMsbCount;
            } else if (controller == 100) {
               ++rpnLsbCount;
            } else if (controller != 64 && controller != 65 && controller != 120 && controller != 121 && controller != 123) {
               ++otherCount;
            } else {
               ++modeCount;
            }
         }

         // Start offsets of each value stream within the packed data.
         int modePos = reader.position;
         // Each cursor starts where the previous stream ends, so this order fixes the packed
         // layout.
         int pitchPos = modePos + modeCount;
         int aftertouchPos = pitchPos + pitchCount;
         int bendHighPos = aftertouchCount + aftertouchPos;
         int modPos = bendHighPos + bendCount;
         int volumePos = modPos + modCount;
         int panPos = volumePos + volumeCount;
         int keyPos = panPos + panCount;
         // Types 0, 1 and 5 share one key stream, which therefore spans noteCount + pitchCount
         // bytes.
         int noteOffVelocityPos = noteCount + pitchCount + keyPos;
         int otherPos = noteOffCount + noteOffVelocityPos;
         int noteOnVelocityPos = otherPos + otherCount;
         int lsbModPos = noteOnVelocityPos + noteOnCount;
         int lsbVolumePos = lsbModPos + lsbModCount;
         int lsbPanPos = lsbVolumePos + lsbVolumeCount;
         int programPos = lsbPanPos + lsbPanCount;
         int bendLowPos = programPos + programCount;
         int nrpnMsbPos = bendLowPos + bendCount;
         int nrpnLsbPos = nrpnMsbPos + nrpnMsbCount;
         int rpnMsbPos = nrpnLsbPos + nrpnLsbCount;
         int rpnLsbPos = rpnMsbPos + rpnMsbCount;
         int tempoPos = rpnLsbPos + rpnLsbCount;
         reader.position = escapeCount * 3 + tempoPos;
         byte[] src = reader.buffer;
         byte[] outBytes = new byte[outputSize];
         seq.midiBytes = outBytes;
         PacketBuffer writer = new PacketBuffer(outBytes);
         // "MThd" header chunk
         writer.writeIntBigEndian(1297377380);
         writer.writeIntBigEndian(6);
         writer.writeShortOrderA(trackCount > 1 ? 1 : 0);
         writer.writeShortOrderA(trackCount);
         writer.writeShortOrderA(division);
         reader.position = deltaStart;
         // controllerValues runs per controller number across all channels, banks and programs per
         // channel, while valueA to valueD, bendValue and aftertouchValue are shared across
         // channels and tracks.
         int[] controllerValues = new int[128];
         int[] banks = new int[16];
         int[] programs = new int[16];
         // Channel 9 starts at 128, so before any bank select its noteMap keys lie outside the
         // 0..127 range of other channels.
         programs[9] = 128;
         banks[9] = 128;
         int tracksWritten = 0;
         int lastStatus = 0;
         int valueA = 0;
         int valueB = 0;
         int valueC = 0;
         int valueD = 0;
         int controllerValue = 0;
         int readPos = 0;
         int bendValue = 0;
         int aftertouchValue = 0;

         while(tracksWritten < trackCount) {
            // "MTrk" chunk; its length is patched in once the track ends
            writer.writeIntBigEndian(1297379947);
            // Four bytes are reserved for the length; trackStart marks the first byte after them.
            int trackTime = writer.position += 4;
            int trackStart = trackTime;
            int lastType = -1;

            while(true) {
               int delta = reader.readVarInt();
               writer.writeVarInt(delta);
               trackTime = delta + trackTime;
               int nextReadPos = readPos + 1;
               // Opcodes are read by index from the start of src, while the reader walks the delta
               // stream.
               int statusVal = src[readPos] & 255;
               int type = statusVal & 15;
               // Running status: the status byte is written only when the channel changes or the
               // type differs from the previous event's.
               boolean statusChanged = statusVal != lastType;
               if (statusVal == 7) {
                  if (statusChanged) {
                     writer.writeByte(255);
                  }

                  writer.writeByte(47);
                  writer.writeByte(0);
                  int endPos = writer.position;
                  int trackLength = endPos - trackStart;
                  if (trackLength < 0) {
                     throw new IllegalArgumentException();
                  }

                  byte[] dst = writer.buffer;
                  // lengthEnd equals trackStart, so the big-endian length fills the reserved bytes
                  // and counts only the track body.
                  int lengthEnd = endPos - trackLength;
                  dst[lengthEnd - 4] = (byte)(trackLength >> 24);
                  dst[lengthEnd - 3] = (byte)(trackLength >> 16);
                  dst[lengthEnd - 2] = (byte)(trackLength >> 8);
                  dst[lengthEnd - 1] = (byte)trackLength;
                  ++tracksWritten;
                  readPos = nextReadPos;
                  break;
               }

               if (statusVal == 23) {
                  if (statusChanged) {
                     writer.writeByte(255);
                  }

                  writer.writeByte(81);
                  writer.writeByte(3);
                  writer.writeByte(src[tempoPos]);
                  writer.writeByte(src[tempoPos + 1]);
                  writer.writeByte(src[tempoPos + 2]);
                  tempoPos += 3;
               } else {
                  // The high nibble is XORed into the running channel: from 0, opcode 0x31 gives
                  // channel 3, type 1, and a later 0x21 gives channel 1.
                  lastStatus ^= statusVal >> 4;
                  // Type 0 writes a 0x90 note-on; key and velocity are deltas summed and masked to
                  // 7 bits, so key bytes 60, 4, -4 give 60, 64, 60.
                  if (type == 0) {
                     if (statusChanged) {
                        writer.writeByte(lastStatus + 144);
                     }

                     valueA += src[keyPos];
                     valueB += src[noteOffVelocityPos];
                     int note = valueA & 127;
                     int velocity = valueB & 127;
                     writer.writeByte(note);
                     writer.writeByte(velocity);
                     if (velocity > 0) {
                        long program = programs[lastStatus];
                        BitSetEntry entry = (BitSetEntry)seq.noteMap.findNode(program);
                        if (entry == null) {
                           entry = new BitSetEntry();
                           entry.index = trackTime;
                           entry.bits = new BitSet(128);
                           seq.noteMap.insert(entry, program);
                        }

                        entry.bits.set(note);
                     }

                     ++noteOffVelocityPos;
                     ++keyPos;
                  } else if (type == 1) {
                     if (statusChanged) {
                        writer.writeByte(lastStatus + 128);
                     }

                     // Type 1 writes a 0x80 note-off from the shared key sum and its own velocity
                     // sum.
                     valueA += src[keyPos];
                     valueC += src[noteOnVelocityPos];
                     writer.writeByte(valueA & 127);
                     writer.writeByte(valueC & 127);
                     ++keyPos;
                     ++noteOnVelocityPos;
                  } else if (type == 2) {
                     if (statusChanged) {
                        writer.writeByte(lastStatus + 176);
                     }

                     // Type 2 writes a control change; the value comes from the stream the first
                     // pass assigned to that controller.
                     controllerValue = controllerValue + src[controllerPos] & 127;
                     writer.writeByte(controllerValue);
                     byte change;
                     if (controllerValue != 0 && controllerValue != 32) {
                        if (controllerValue == 1) {
                           change = src[modPos];
                           ++modPos;
                        } else if (controllerValue == 33) {
                           change = src[lsbModPos];
                           ++lsbModPos;
                        } else if (controllerValue == 7) {
                           change = src[volumePos];
                           ++volumePos;
                        } else if (controllerValue == 39) {
                           change = src[lsbVolumePos];
                           ++lsbVolumePos;
                        } else if (controllerValue == 10) {
                           change = src[panPos];
                           ++panPos;
                        } else if (controllerValue == 42) {
                           change = src[lsbPanPos];
                           ++lsbPanPos;
                        } else if (controllerValue == 99) {
                           change = src[nrpnMsbPos];
                           ++nrpnMsbPos;
                        } else if (controllerValue == 98) {
                           change = src[nrpnLsbPos];
                           ++nrpnLsbPos;
                        } else if (controllerValue == 101) {
                           change = src[rpnMsbPos];
                           ++rpnMsbPos;
                        } else if (controllerValue == 100) {
                           change = src[rpnLsbPos];
                           ++rpnLsbPos;
                        } else if (controllerValue != 64 && controllerValue != 65 && controllerValue != 120 && controllerValue != 121 && controllerValue != 123) {
                           change = src[otherPos];
                           ++otherPos;
                        } else {
                           change = src[modePos];
                           ++modePos;
                        }
                     } else {
                        change = src[programPos];
                        ++programPos;
                     }

                     // The full per-controller sum is stored, and only its low 7 bits are written.
                     int value = (controllerValues[controllerValue] = change + controllerValues[controllerValue]) & 127;
                     writer.writeByte(value);
                     // bank select MSB / LSB are folded into the channel's bank
                     if (controllerValue == 0) {
                        // MSB goes to bits 14..20 and LSB to bits 7..13; the masks clear only
                        // those bits. Example: MSB 1 and LSB 2 give 16384 + 256 = 16640.
                        banks[lastStatus] = (value << 14) + (banks[lastStatus] & -2080769);
                     }

                     if (controllerValue == 32) {
                        banks[lastStatus] = (banks[lastStatus] & -16257) + (value << 7);
                     }

                     ++controllerPos;
                  } else if (type == 3) {
                     if (statusChanged) {
                        writer.writeByte(lastStatus + 224);
                     }

                     // Type 3 writes 0xE0 pitch bend: low delta plus high delta shifted by 7,
                     // emitted LSB then MSB. From 0, low 0 and high 64 give 8192, written as 0,
                     // 64.
                     bendValue = bendValue + src[bendLowPos] + (src[bendHighPos] << 7);
                     writer.writeByte(bendValue & 127);
                     writer.writeByte(bendValue >> 7 & 127);
                     ++bendLowPos;
                     ++bendHighPos;
                  } else if (type == 4) {
                     if (statusChanged) {
                        writer.writeByte(lastStatus + 208);
                     }

                     aftertouchValue += src[aftertouchPos];
                     writer.writeByte(aftertouchValue & 127);
                     ++aftertouchPos;
                  } else if (type == 5) {
                     if (statusChanged) {
                        writer.writeByte(lastStatus + 160);
                     }

                     valueA += src[keyPos];
                     valueD += src[pitchPos];
                     writer.writeByte(valueA & 127);
                     writer.writeByte(valueD & 127);
                     ++keyPos;
                     ++pitchPos;
                  } else {
                     if (type != 6) {
                        throw new RuntimeException();
                     }

                     if (statusChanged) {
                        writer.writeByte(lastStatus + 192);
                     }

                     // Type 6 writes a raw program byte, not a delta, and stores program plus bank
                     // for later noteMap keys.
                     byte program = src[programPos];
                     programs[lastStatus] = program + banks[lastStatus];
                     writer.writeByte(program);
                     ++programPos;
                  }
               }

               lastType = type;
               readPos = nextReadPos;
            }
         }

         return seq;
      }
   }
}
