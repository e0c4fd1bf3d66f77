// Stand-in for RecyclerView's ViewInfoStore.InfoRecord (package recycler): the layout infos kept for
// one item holder, with flag bits 1 (disappeared), 4 (pre info set) and 8 (post info set). Records
// are pooled.
package recycler;

import viewsupport.HolderInfo;

public class HolderRecord {

   public static final Pool pool = new Pool(20);

   public int flags;
   public HolderInfo preInfo;
   public HolderInfo postInfo;

   public static HolderRecord obtain() {
      HolderRecord record = pool.acquire();
      return record != null ? record : new HolderRecord();
   }

   /** Released records, reused by obtain up to the pool's size. */
   public static class Pool {
      private final HolderRecord[] records;
      private int count;

      public Pool(int size) {
         records = new HolderRecord[size];
      }

      public synchronized HolderRecord acquire() {
         if (count == 0) {
            return null;
         }
         HolderRecord record = records[--count];
         records[count] = null;
         return record;
      }

      public synchronized void release(HolderRecord record) {
         if (count < records.length) {
            records[count++] = record;
         }
      }
   }
}
