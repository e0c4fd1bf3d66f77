/*
 * Builds integer filter coefficients from two interpolated tables for one of two directions, 0 or
 * 1. computeAmplitude and computePhase each blend a table's start and end value for one section by
 * delta, and computeCoefficients multiplies one quadratic per section into a polynomial. It then
 * converts the result to 16.16 fixed point. The results land in the static workBuffer,
 * coefficientTable and gainFixed, which all instances share, so callers must read them before the
 * next computeCoefficients call overwrites them. Each buffer row holds 8 values, so one direction
 * fits up to 4 sections.
 */
package app.render;

public final class AudioFilter {

   public int[] sectionCounts;
   public static float gainScale;
   public int[][][] frequencyTables;
   public static final float[][] workBuffer;
   public static int gainFixed;
   public static final int[][] coefficientTable;
   public int[][][] amplitudeTables;
   public int[] offsets;

   static {
      workBuffer = new float[2][8];
      coefficientTable = new int[2][8];
   }

   public AudioFilter() {
   }

   public final int computeCoefficients(int direction, float delta) {
      int index;
      if(direction == 0) {
         index = this.offsets[0];
         // offsets blended by delta is read as a decibel attenuation, so gainScale equals
         // 10^(-x/20). For example, delta 0 with offsets[0] 0 gives a gain of 1.0.
         gainScale = (float)Math.pow(0.1D, (((float)(this.offsets[1] - index) * delta + (float)index) * 0.0030517578F / 20.0F));
         // Same gain in 16.16 fixed point, where 1.0 becomes 65536.
         gainFixed = (int)(gainScale * 65536.0F);
      }

      if(this.sectionCounts[direction] == 0) {
         // With no sections the method returns 0 and leaves coefficientTable as it was.
         return 0;
      } else {
         float amplitude = this.computeAmplitude(direction, delta, 0);
         // The first section sets the quadratic 1 + a1·z⁻¹ + a2·z⁻², where a1 = -2r·cos θ and a2 =
         // r². Index k stores the coefficient of z^-(k+1), and the leading 1 is implicit.
         workBuffer[direction][0] = -2.0F * amplitude * (float)Math.cos((double)this.computePhase(direction, delta, 0));
         workBuffer[direction][1] = amplitude * amplitude;

         // Each further section multiplies the running polynomial in place by (1 + linear·z⁻¹ +
         // squared·z⁻²).
         for(int section = 1; section < this.sectionCounts[direction]; ++section) {
            float sectionAmplitude = this.computeAmplitude(direction, delta, section);
            float linear = -2.0F * sectionAmplitude * (float)Math.cos((double)this.computePhase(direction, delta, section));
            float squared = sectionAmplitude * sectionAmplitude;
            workBuffer[direction][section * 2 + 1] = squared * workBuffer[direction][section * 2 - 1];
            workBuffer[direction][section * 2] = workBuffer[direction][section * 2 - 2] * squared + workBuffer[direction][section * 2 - 1] * linear;

            // Terms are updated from the highest down, so each one still reads the lower terms
            // before they change.
            for(int term = section * 2 - 1; term >= 2; --term) {
               workBuffer[direction][term] += linear * workBuffer[direction][term - 1] + squared * workBuffer[direction][term - 2];
            }

            workBuffer[direction][1] += linear * workBuffer[direction][0] + squared;
            workBuffer[direction][0] += linear;
         }

         // Only direction 0 is scaled by the gain.
         if(direction == 0) {
            for(index = 0; index < this.sectionCounts[0] * 2; ++index) {
               workBuffer[0][index] *= gainScale;
            }
         }

         for(index = 0; index < this.sectionCounts[direction] * 2; ++index) {
            coefficientTable[direction][index] = (int)(workBuffer[direction][index] * 65536.0F);
         }

         // Returns the coefficient count, two per section; for example, 3 sections give 6.
         return this.sectionCounts[direction] * 2;
      }
   }

   /**
    * Blends table[0] and table[1] of the section by delta, reads the result as decibels and
    * returns 1 minus the linear factor.
    */
   public final float computeAmplitude(int direction, float delta, int section) {
      int[][] table = this.frequencyTables[direction];
      int start = table[0][section];
      return 1.0F - (float)Math.pow(10.0D, 0.0015258789F * -((float)start + ((float)(table[1][section] - start) * delta)) / 20.0F);
   }

   /**
    * Blends the second table's values by delta and passes them through a power of two, so equal
    * steps multiply the result. The result is scaled by π/11025 into the angle used in the cosine
    * term.
    */
   public final float computePhase(int direction, float delta, int section) {
      int[][] table = this.amplitudeTables[direction];
      int start = table[0][section];
      return 32.703197F * (float)Math.pow(2.0D, 0.00012207031F * ((float)start + (delta * (float)(table[1][section] - start)))) * 3.1415927F / 11025.0F;
   }
}
