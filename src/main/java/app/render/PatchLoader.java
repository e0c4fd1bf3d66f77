package app.render;

import java.util.ArrayList;

/**
 * Reads a MIDI program's patch (a ModelLoader, RegionLoader2.loader, Synthesizer.queueNotes) from
 * file 0 of the program's group in the patch archive. The patch holds no samples: its group ids
 * name them, and ModelLoader.buildGroups fetches them through the sound bank (ModelSource).
 *
 * Format, bytes unsigned unless marked:
 *   u8 volume (faceCount);
 *   u8 envelope count, each envelope:
 *     u8 attack point count, then (time, signed gain) byte pairs (metrics; none gives null),
 *     u8 attack rate (wrapMode);
 *     u8 release point count, then pairs (chars; none gives null), u8 release rate (alignment);
 *     u8 decay (maxWidth, 0 none), u8 decay rate (justifyMode);
 *     u8 vibrato rate (wordWrap, 0 none), u8 vibrato depth (lineHeight), u8 vibrato delay (widthMode);
 *   u8 range count, each range of keys first..last (inclusive) sharing:
 *     u8 first key, u8 last key,
 *     u16 sample group id (groupIds: sample reference + 1, as buildGroups reads it; 0 silent),
 *     u16 root key in 1/256 semitones, bit 15 set for a looping sample (faceAlpha),
 *     u8 volume (faceBytes, 0-127), u8 pan (faceTypes, 0-128, 64 centre),
 *     u8 exclusive group slot + 1 (vertexFlags, 0 none), u8 envelope index (faceGroups).
 */
public final class PatchLoader {

   // Null while the patch's data is not loaded, so the caller asks again.
   public final ModelLoader loadModel(int id, DownloadChunk archive) {
      byte[] data = archive.getFileDecoded(id, 0, null);
      if (data == null) {
         return null;
      }

      ByteReader buffer = new ByteReader(data);
      ModelLoader patch = new ModelLoader();
      patch.pending = new ArrayList();
      patch.faceTextures = new FaceLink[128];
      patch.faceGroups = new TextBuffer[128];
      patch.faceAlpha = new short[128];
      patch.faceBytes = new byte[128];
      patch.faceTypes = new byte[128];
      patch.vertexFlags = new byte[128];
      patch.groupIds = new int[128];
      patch.faceCount = buffer.readUnsignedByte();

      TextBuffer[] envelopes = new TextBuffer[buffer.readUnsignedByte()];
      for (int i = 0; i < envelopes.length; ++i) {
         TextBuffer envelope = new TextBuffer();
         envelope.metrics = readCurve(buffer);
         envelope.wrapMode = buffer.readUnsignedByte();
         envelope.chars = readCurve(buffer);
         envelope.alignment = buffer.readUnsignedByte();
         envelope.maxWidth = buffer.readUnsignedByte();
         envelope.justifyMode = buffer.readUnsignedByte();
         envelope.wordWrap = buffer.readUnsignedByte();
         envelope.lineHeight = buffer.readUnsignedByte();
         envelope.widthMode = buffer.readUnsignedByte();
         envelopes[i] = envelope;
      }

      for (int ranges = buffer.readUnsignedByte(); ranges > 0; --ranges) {
         int first = buffer.readUnsignedByte();
         int last = buffer.readUnsignedByte();
         int group = buffer.readUnsignedShort();
         short root = (short) buffer.readUnsignedShort();
         byte volume = (byte) buffer.readUnsignedByte();
         byte pan = (byte) buffer.readUnsignedByte();
         byte slot = (byte) (buffer.readUnsignedByte() - 1);
         TextBuffer envelope = envelopes[buffer.readUnsignedByte()];
         for (int key = first; key <= last && key < 128; ++key) {
            patch.groupIds[key] = group;
            patch.faceAlpha[key] = root;
            patch.faceBytes[key] = volume;
            patch.faceTypes[key] = pan;
            patch.vertexFlags[key] = slot;
            patch.faceGroups[key] = envelope;
         }
      }

      return patch;
   }

   // A point count then (time, gain) pairs; null for no points.
   static byte[] readCurve(ByteReader buffer) {
      int points = buffer.readUnsignedByte();
      if (points == 0) {
         return null;
      }

      byte[] curve = new byte[points * 2];
      buffer.readBytes(curve.length, curve);
      return curve;
   }
}
