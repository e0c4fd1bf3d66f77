// Stand-in for the Play services tasks listener queue (package listeners): listeners waiting for
// a task to complete.
package listeners;

import app.render.Call;
import app.tasks.CompleteListener;

import java.util.ArrayDeque;

public class TaskQueue {

   public final ArrayDeque<CompleteListener> listeners = new ArrayDeque<>();

   public void add(CompleteListener listener) {
      synchronized (listeners) {
         listeners.add(listener);
      }
   }

   /** Tells each waiting listener once that the task is complete; a told listener leaves the queue. */
   public void flush(Call task) {
      while (true) {
         CompleteListener listener;
         synchronized (listeners) {
            listener = listeners.poll();
         }
         if (listener == null) {
            return;
         }
         listener.onComplete(task);
      }
   }
}
