/*
 * Resolves per-slot texture decoders from a two-part model source. buildGroups walks the set bits
 * of a mask and reads the group id recorded for each slot. It loads the matching sample-backed or
 * direct decoder, stores ready ones in faceTextures and queues each newly loaded ready decoder in
 * pending. Slots whose decoder is not ready keep their group id for a later call.
 */
package app.render;

import java.util.ArrayList;
import java.util.BitSet;
import app.model.ModelSource;

public final class ModelLoader extends LinkedNode
{
	public int faceCount;
	public short[] faceAlpha;
	public ArrayList pending;
	public byte[] faceTypes;
	public FaceLink[] faceTextures;
	public TextBuffer[] faceGroups;
	public byte[] faceBytes;
	public int[] groupIds;
	public byte[] vertexFlags;

   /**
    * Returns a string of '*' characters as long as text, so an empty string gives an empty result.
    */
   public static String maskText(String text) {
      int length = text.length();
      char[] masked = new char[length];

      for(int position = 0; position < length; ++position) {
         masked[position] = 42;
      }

      return new String(masked);
   }

   /**
    * Returns true only when every visited slot's decoder had a non-null state; finished slots have
    * their group id cleared to 0, so repeating the call skips them.
    */
   public final boolean buildGroups(ModelSource source, BitSet mask) {
      FaceLink decoder = new FaceLink();
      boolean complete = true;
      int bit = mask.nextSetBit(0);

      int clearBit;
      // group persists across runs of set bits, so consecutive slots with the same id reuse the
      // decoder already loaded.
      for(int group = 0; bit != -1; bit = mask.nextSetBit(clearBit)) {
         clearBit = mask.nextClearBit(bit);

         while(bit < clearBit) {
            if(mask.get(bit) && this.groupIds[bit] != 0) {
               if(group != this.groupIds[bit]) {
                  group = this.groupIds[bit];
                  // Ids are stored one above the key so 0 means none; the key's low bit picks the
                  // source and key >> 2 the file, e.g. id 6 gives key 5, the secondary source and
                  // file 1.
                  int key = group - 1;
                  int fileId;
                  if((key & 1) == 0) {
                     fileId = key >> 2;
                     DownloadChunk chunk = (DownloadChunk)source.primary;
                     SampleBuffer sample;
                     // A source with a single group addresses fileId as a file inside group 0;
                     // otherwise fileId is the group, which must hold exactly one file.
                     if(chunk.fileData.length == 1) {
                        sample = source.getSample(0, fileId);
                     } else {
                        if(chunk.getFileCount(fileId) != 1) {
                           throw new RuntimeException();
                        }

                        sample = source.getSample(fileId, 0);
                     }

                     decoder = new FaceLink(sample);
                  } else {
                     fileId = key >> 2;
                     DownloadChunk chunk = (DownloadChunk)source.secondary;
                     if(chunk.fileData.length == 1) {
                        decoder = source.getDecoder(0, fileId);
                     } else {
                        if(chunk.getFileCount(fileId) != 1) {
                           throw new RuntimeException();
                        }

                        decoder = source.getDecoder(fileId, 0);
                     }
                  }

                  if(decoder.state == null) {
                     complete = false;
                  } else {
                     this.pending.add(this.pending.size(), decoder);
                  }
               }

               if(decoder.state != null) {
                  this.faceTextures[bit] = decoder;
                  this.groupIds[bit] = 0;
               }
            }

            ++bit;
         }
      }

      return complete;
   }
}
