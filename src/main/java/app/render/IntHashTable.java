/*
 * Open-addressing int table stored in slots as interleaved key/value pairs. In the default mode
 * each value is the key's position in the source array. lookup probes linearly and returns -1 once
 * it reaches a pair whose value is -1.
 */
package app.render;

public final class IntHashTable {
   public final int[] slots;

   public IntHashTable(int[] keys, int mode) {
      switch (mode) {
         case 1:
            // Mode 1 uses the given array itself as the slot layout, so it must already hold a
            // power-of-two number of pairs.
            this.slots = keys;
            return;
         default:
            // smallest power of two above one and a half times the key count
            int capacity;
            for(capacity = 1; capacity <= (keys.length >> 1) + keys.length; capacity <<= 1) {
            }

            // For 10 keys the bound is 15, so capacity is 16 and slots holds 32 ints; duplicate
            // keys each get their own pair, and lookup finds the earliest one.
            int slotCount = capacity * 2;
            this.slots = new int[slotCount];

            for(int i = 0; i < slotCount; ++i) {
               this.slots[i] = -1;
            }

            for(int i = 0; i < keys.length; ++i) {
               int hash = keys[i];
               int index = hash & capacity - 1;

               while(true) {
                  int slotIndex = index * 2 + 1;
                  if (this.slots[slotIndex] == -1) {
                     int slotKeyIndex = index * 2;
                     this.slots[slotKeyIndex] = keys[i];
                     this.slots[slotIndex] = i;
                     break;
                  }

                  ++index;
                  index &= capacity - 1;
               }
            }
      }
   }

   public IntHashTable() {
      this.slots = new int[4096];
   }

   public int lookup(int key) {
      int mask = (this.slots.length >> 1) - 1;
      int index = key & mask;

      while(this.slots[index * 2 + 1] != -1) {
         if (this.slots[index * 2] == key) {
            return this.slots[index * 2 + 1];
         }

         ++index;
         index &= mask;
      }

      return -1;
   }
}
