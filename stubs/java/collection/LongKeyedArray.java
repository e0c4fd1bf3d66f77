// Stand-in for androidx collection's LongSparseArray (package collection): values by long key in
// key order. A removed value is marked Sentinels.DELETED in place and garbage set; the slots are
// compacted before the next count or index read.
package collection;

public class LongKeyedArray {

   public long[] keys = new long[10];
   public Object[] values = new Object[10];
   public int count;
   public boolean garbage;

   public int size() {
      if (garbage) {
         compact();
      }
      return count;
   }

   public Object valueAt(int index) {
      if (garbage) {
         compact();
      }
      return values[index];
   }

   private void compact() {
      int kept = 0;
      for (int i = 0; i < count; i++) {
         if (values[i] != Sentinels.DELETED) {
            keys[kept] = keys[i];
            values[kept] = values[i];
            kept++;
         }
      }
      for (int i = kept; i < count; i++) {
         values[i] = null;
      }
      count = kept;
      garbage = false;
   }
}
