package app.util;

public final class BitMath {

   /** Bits needed to hold value: 0 gives 0, 1 gives 1, 255 gives 8. */
   public static int bitLength(int value) {
      return 32 - Integer.numberOfLeadingZeros(value);
   }
}
