package app.render;

import app.font.FontTableReader;

/**
 * A Vorbis residue: the coded span, partition size, classification book and, per class, up to
 * eight books (one per pass, -1 where the pass adds nothing).
 */
public final class Material {
   public int type;
   public int begin;
   public int end;
   public int partitionSize;
   public int classCount;
   public int classBook;
   public int[] books;

   public Material(FontTableReader reader) {
      this.type = reader.readBits(16);
      this.begin = reader.readBits(24);
      this.end = reader.readBits(24);
      this.partitionSize = reader.readBits(24) + 1;
      this.classCount = reader.readBits(6) + 1;
      this.classBook = reader.readBits(8);
      int[] cascade = new int[this.classCount];
      for (int i = 0; i < this.classCount; i++) {
         int low = reader.readBits(3);
         int high = reader.readBit() != 0 ? reader.readBits(5) : 0;
         cascade[i] = high << 3 | low;
      }

      this.books = new int[this.classCount * 8];
      for (int i = 0; i < this.books.length; i++) {
         this.books[i] = (cascade[i >> 3] & 1 << (i & 7)) != 0 ? reader.readBits(8) : -1;
      }
   }
}
