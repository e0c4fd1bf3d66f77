package app.render;

import app.font.FontTableReader;

/**
 * A Vorbis type-1 floor: partition classes, their books and the X list of the curve points.
 */
public final class Texture {
   /** Y range per multiplier 1..4 */
   public static final int[] ranges = {256, 128, 86, 64};
   /** the floor's inverse dB scale: 256 steps from about 1.065e-7 up to 1.0 */
   public static final float[] levels = new float[256];

   static {
      double ratio = Math.pow(1.0D / 1.0649863E-7D, 1.0D / 255.0D);
      for (int i = 0; i < 256; i++) {
         levels[i] = (float) (1.0649863E-7D * Math.pow(ratio, i));
      }
   }

   public int[] partitionClasses;
   public int[] classDimensions;
   public int[] subclassBits;
   public int[] masterBooks;
   public int[][] subclassBooks;
   public int multiplier;
   public int[] points;

   public Texture(FontTableReader reader) {
      int partitions = reader.readBits(5);
      int classCount = 0;
      this.partitionClasses = new int[partitions];
      for (int i = 0; i < partitions; i++) {
         int cls = reader.readBits(4);
         this.partitionClasses[i] = cls;
         if (cls >= classCount) {
            classCount = cls + 1;
         }
      }

      this.classDimensions = new int[classCount];
      this.subclassBits = new int[classCount];
      this.masterBooks = new int[classCount];
      this.subclassBooks = new int[classCount][];
      for (int i = 0; i < classCount; i++) {
         this.classDimensions[i] = reader.readBits(3) + 1;
         int bits = this.subclassBits[i] = reader.readBits(2);
         if (bits != 0) {
            this.masterBooks[i] = reader.readBits(8);
         }

         int[] books = this.subclassBooks[i] = new int[1 << bits];
         for (int j = 0; j < books.length; j++) {
            books[j] = reader.readBits(8) - 1;
         }
      }

      this.multiplier = reader.readBits(2) + 1;
      int rangeBits = reader.readBits(4);
      int count = 2;
      for (int i = 0; i < partitions; i++) {
         count += this.classDimensions[this.partitionClasses[i]];
      }

      this.points = new int[count];
      this.points[0] = 0;
      this.points[1] = 1 << rangeBits;
      int index = 2;
      for (int i = 0; i < partitions; i++) {
         for (int j = 0; j < this.classDimensions[this.partitionClasses[i]]; j++) {
            this.points[index++] = reader.readBits(rangeBits);
         }
      }
   }
}
