package app.render;

import java.util.Arrays;

/**
 * The chat text code (CacheFileNames.decoder): each byte value has a bit length, and gets the
 * first code of that length, in byte order, that is no prefix of an earlier code nor has one as
 * its prefix. ResourceCache.writeString packs with codes and lengths; decode walks the tree.
 */
public final class Huffman {
   // Codes left-aligned in the int, and their lengths in bits (0 for a byte without a code).
   public final int[] codes;
   public final byte[] lengths;
   // The tree: node n's children are keys[2n] (bit 0) and keys[2n + 1] (bit 1); a positive entry
   // is a node, ~value a leaf, and 0 no code.
   public int[] keys = new int[16];

   public Huffman(byte[] lengths) {
      this.lengths = lengths;
      this.codes = new int[lengths.length];
      long[] taken = new long[lengths.length];
      int[] takenLengths = new int[lengths.length];
      int takenCount = 0;
      int nodeCount = 1;
      for (int value = 0; value < lengths.length; ++value) {
         int length = lengths[value];
         if (length == 0) {
            continue;
         }
         long code = 0;
         search:
         while (true) {
            for (int i = 0; i < takenCount; ++i) {
               int other = takenLengths[i];
               if (other <= length) {
                  // An earlier code is a prefix: go past everything it starts.
                  if (code >>> length - other == taken[i]) {
                     code = taken[i] + 1 << length - other;
                     continue search;
                  }
               } else if (taken[i] >>> other - length == code) {
                  code++;
                  continue search;
               }
            }
            break;
         }
         taken[takenCount] = code;
         takenLengths[takenCount++] = length;
         this.codes[value] = (int) (code << 32 - length);
         int node = 0;
         for (int bit = length - 1; bit >= 0; --bit) {
            int slot = node * 2 + (int) (code >>> bit & 1);
            if (bit == 0) {
               this.keys[slot] = ~value;
               break;
            }
            if (this.keys[slot] == 0) {
               if (nodeCount * 2 + 2 > this.keys.length) {
                  this.keys = Arrays.copyOf(this.keys, this.keys.length * 2);
               }
               this.keys[slot] = nodeCount++;
            }
            node = this.keys[slot];
         }
      }
   }

   // Decodes count bytes into out from the bits at src[offset]; returns the bytes of src used.
   public int decode(byte[] src, int offset, byte[] out, int count) {
      if (count == 0) {
         return 0;
      }
      int node = 0;
      int written = 0;
      int position = offset;
      while (true) {
         byte b = src[position++];
         for (int bit = 7; bit >= 0; --bit) {
            int next = this.keys[node * 2 + (b >> bit & 1)];
            if (next < 0) {
               out[written++] = (byte) ~next;
               if (written >= count) {
                  return position - offset;
               }
               node = 0;
            } else {
               node = next;
            }
         }
      }
   }
}
