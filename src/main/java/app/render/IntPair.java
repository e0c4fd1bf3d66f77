/*
 * Immutable pair of Integers compared by value, so it can serve as a hash key.
 */
package app.render;

public final class IntPair {
   public final Integer first;
   public final Integer second;


   public IntPair(Integer first, Integer second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public final boolean equals(Object pair) {
      if(pair != null && pair instanceof IntPair) {
         IntPair otherPair = (IntPair)pair;
         // Both components must be non-null. The hash is second * 31 + first, e.g. (1, 2) hashes
         // to 63.
         return this.first.equals(otherPair.first) && this.second.equals(otherPair.second);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      int result = this.first.hashCode();
      return this.second.hashCode() * 31 + result;
   }

   @Override
   public final String toString() {
      return this.first + ", " + this.second;
   }
}
