/*
 * Gives the load status of a model by slot: 2 when no model exists, 1 while its main load task or
 * any pending future is still running, and 0 once all have finished. A model missing from
 * Model2.largeCache is loaded through CacheDirectory and cached. As a Runnable, records DataType's
 * release position and time about every 50 ms into 500-slot arrays under lock while running is
 * true, dropping samples once the arrays are full.
 */
package app.render;

import java.util.concurrent.Future;

public final class SampleRecorder implements Runnable {

   public static int pollStatus(int slot) {
      NodeCache cache = Model2.largeCache;
      long key = (long)slot;
      AsyncModelLoader model = (AsyncModelLoader)cache.get(key);
      if(model == null) {
         model = CacheDirectory.load(Model2.sourceA, Model2.sourceB, slot);
         if(model != null) {
            cache.put(model, key);
         }
      }

      if(model == null) {
         return 2;
      } else {
         Future task = model.loadTask;
         if(task == null && model.pending == null) {
            return 0;
         } else {
            if(task != null) {
               if(!task.isDone()) {
                  return 1;
               }

               // A finished main task is dropped so later polls go straight to the pending list.
               model.loadTask = null;
            }

            boolean allDone = true;

            // Finished futures are removed as they are found, and index steps back so the entry
            // shifted into that slot is checked too.
            for(int index = 0; index < model.pending.size(); ++index) {
               if(!((Future)model.pending.get(index)).isDone()) {
                  allDone = false;
               } else {
                  model.pending.remove(index);
                  --index;
               }
            }

            if(allDone) {
               model.pending = null;
               return 0;
            } else {
               return 1;
            }
         }
      }
   }
   public boolean running = true;
   public final Object lock = new Object();
   public final int[] sampleX = new int[500];
   public final int[] sampleY = new int[500];
   public final long[] sampleZ = new long[500];
   /**
    * Number of filled slots, capped at 500; read it under lock.
    */
   public int count = 0;

   @Override
   public final void run() {
      while(this.running) {
         Object lock = this.lock;
         synchronized(lock) {
            if(this.count < 500) {
               this.sampleX[this.count] = DataType.releaseX;
               this.sampleY[this.count] = DataType.releaseY;
               this.sampleZ[this.count] = DataType.releaseTime;
               ++this.count;
            }
         }

         TimedTask.sleepAccurately(50L);
      }

   }
}
