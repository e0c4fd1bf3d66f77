package app.render;

/**
 * A cache of values charged by size against a budget. The queue runs from least to most recently
 * used; a put that overdraws the budget evicts from the old end. Entries may be held softly
 * (ReferenceHolder), and one whose value was collected counts as a miss.
 */
public final class ScriptBuffer {
   public final NodeList queue = new NodeList();
   public final NodeHashTable table;
   public final int capacity;
   public int available;

   public ScriptBuffer(int capacity, int buckets) {
      this.capacity = capacity;
      this.available = capacity;
      this.table = new NodeHashTable(buckets);
   }

   public final Object get(long key) {
      ReferenceHolder holder = (ReferenceHolder) this.table.findNode(key);
      if(holder == null) {
         return null;
      }

      Object value = holder.get2();
      if(value == null) {
         this.remove(holder);
         return null;
      }

      // A soft entry that is used again is held strongly once more.
      if(holder.isSoft()) {
         ReferenceHolder strong = new ReferenceHolder(value, holder.code);
         holder.unlink();
         holder.detach();
         this.table.addNode(strong, key);
         holder = strong;
      }

      this.queue.addLast(holder);
      return value;
   }

   public final void put(Object value, long key, int size) {
      if(size > this.capacity) {
         throw new IllegalStateException();
      }

      ReferenceHolder old = (ReferenceHolder) this.table.findNode(key);
      if(old != null) {
         this.remove(old);
      }

      this.available -= size;
      while(this.available < 0) {
         LinkedNode oldest = this.queue.sentinel.queueNext;
         if(oldest == this.queue.sentinel) {
            break;
         }

         this.remove((ReferenceHolder) oldest);
      }

      ReferenceHolder holder = new ReferenceHolder(value, size);
      this.table.addNode(holder, key);
      this.queue.addLast(holder);
   }

   public final void remove(ReferenceHolder holder) {
      holder.unlink();
      holder.detach();
      this.available += holder.code;
   }
}
