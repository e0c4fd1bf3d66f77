/*
 * Background worker for a block store. Its run takes requests from pendingRequests, performing
 * writes (index 0) in place and moving reads (index 1) with their data into completedRequests.
 * deliverCompleted hands each read's data to its writer. Both queues are guarded by the
 * pendingRequests lock. The worker exits once the queue is empty and either stopRequested is set
 * or about 60 seconds (600 sleeps of 100 ms) pass with no request, notifying monitor as it exits.
 */
package app.render;

public final class RequestWorker implements Runnable {


   public static Thread workerThread;
   public static final LinkedQueue pendingRequests = new LinkedQueue();
   public static final LinkedQueue completedRequests = new LinkedQueue();
   /**
    * Reset to 600 after each request and decremented once per idle 100 ms sleep.
    */
   public static int idleTicks = 0;
   public static boolean stopRequested = false;
   public static final Object monitor = new Object();

   /** Hands each finished read back to the store that queued it; run once per client cycle. */
   public static void deliverCompleted() {
      while(true) {
         ScriptOps4 request;
         synchronized(pendingRequests) {
            // The lock is held only to poll; the callback runs outside it so the worker isn't
            // blocked meanwhile.
            request = (ScriptOps4)completedRequests.pollFirst();
         }

         if(request == null) {
            return;
         }

         request.writer.onBlockData(request.reader, (int)request.key, request.data, false);
      }
   }

   @Override
   public final void run() {
      try {
         while(true) {
            boolean pendingEmpty;
            ScriptOps4 request;
            LinkedQueue pendingQueue = pendingRequests;
            synchronized(pendingQueue) {
               request = (ScriptOps4)pendingQueue.previousNode();
            }

            if(request != null) {
               if(request.index == 0) {
                  // A write is unlinked only after it finishes, so the emptiness check below still
                  // counts it while it is in progress.
                  request.reader.write((int)request.key, request.data.length, request.data);
                  synchronized(pendingQueue) {
                     request.unlink();
                  }
               } else if(request.index == 1) {
                  // The read result is stored on the request before it is queued for delivery.
                  request.data = request.reader.read((int)request.key);
                  synchronized(pendingQueue) {
                     completedRequests.addLast(request);
                  }
               }

               synchronized(monitor) {
                  // finish once stopping or idle, but only with nothing left queued
                  if(stopRequested || idleTicks <= 1) {
                     // The pending queue is empty when its sentinel links to itself.
                     pendingEmpty = pendingQueue.sentinel.next == pendingQueue.sentinel;
                     if(pendingEmpty) {
                        idleTicks = 0;
                        monitor.notifyAll();
                        return;
                     }
                  }

                  idleTicks = 600;
                  continue;
               }
            }

            TimedTask.sleepAccurately(100L);
            synchronized(monitor) {
               if(stopRequested || idleTicks <= 1) {
                  pendingEmpty = pendingQueue.sentinel.next == pendingQueue.sentinel;
                  if(pendingEmpty) {
                     idleTicks = 0;
                     monitor.notifyAll();
                     return;
                  }
               }

               --idleTicks;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
