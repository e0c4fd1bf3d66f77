/*
 * Steps through a piecewise linear curve, one value per decode call. Each table entry pairs a
 * breakpoint, a 16-bit fraction of the caller's scale, with a 16-bit value. Values are
 * interpolated in 15-bit fixed point.
 */
package app.render;

public final class RangeModel {

   public int startPos;
   public int endPos;
   public int numFrames;
   public int tableSize = 2;
   public int[] probabilities;
   public int[] offsets;
   public int limit;
   public int tableIndex;
   public int delta;
   public int low;
   public int symbolCount;

   public RangeModel() {
      this.probabilities = new int[this.tableSize];
      this.offsets = new int[this.tableSize];
      this.probabilities[0] = 0;
      this.probabilities[1] = 65535;
      this.offsets[0] = 0;
      this.offsets[1] = 65535;
   }

   public final int decode(int scale) {
      if(this.symbolCount >= this.limit) {
         // Entering a new segment loads its start value and sets limit to the call count where the
         // next breakpoint lies.
         this.low = this.offsets[this.tableIndex++] << 15;
         if(this.tableIndex >= this.tableSize) {
            this.tableIndex = this.tableSize - 1;
         }

         // With the default table and scale 100 after reset, limit is 99 and delta is 2147450880 /
         // 99 = 21691423, so the first two calls return 0 and then 661.
         this.limit = (int)((double)this.probabilities[this.tableIndex] / 65536.0D * (double)scale);
         if(this.limit > this.symbolCount) {
            // Shifting by 15 instead of 16 keeps 65535 << 15 within a positive int.
            this.delta = ((this.offsets[this.tableIndex] << 15) - this.low) / (this.limit - this.symbolCount);
         }
      }

      this.low += this.delta;
      ++this.symbolCount;
      return this.low - this.delta >> 15;
   }

   /**
    * Reads, in order, a byte, two ints, then the table.
    */
   public final void readHeader(ByteReader reader) {
      this.numFrames = reader.readUnsignedByte();
      this.startPos = reader.readInt();
      this.endPos = reader.readInt();
      this.readTable(reader);
   }

   /**
    * A count byte, followed by that many pairs of unsigned shorts.
    */
   public final void readTable(ByteReader reader) {
      this.tableSize = reader.readUnsignedByte();
      this.probabilities = new int[this.tableSize];
      this.offsets = new int[this.tableSize];

      for(int index = 0; index < this.tableSize; ++index) {
         this.probabilities[index] = reader.readUnsignedShort();
         this.offsets[index] = reader.readUnsignedShort();
      }

   }

   /**
    * Needed before each new run; limit 0 makes the next decode load segment 0.
    */
   public final void reset() {
      this.limit = 0;
      this.tableIndex = 0;
      this.delta = 0;
      this.low = 0;
      this.symbolCount = 0;
   }
}
