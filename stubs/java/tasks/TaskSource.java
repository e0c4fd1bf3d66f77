// Stand-in for the Play services TaskCompletionSource (package tasks): the side that completes a task.
package tasks;

import app.render.Call;

import listeners.TaskQueue;

public class TaskSource {

   public final Call task = new Call();

   /** Fails the task unless it is already complete, then tells its listeners. */
   public boolean trySetError(Exception error) {
      synchronized (task.call) {
         if (task.complete) {
            return false;
         }
         task.complete = true;
         task.connection = error;
      }
      ((TaskQueue) task.finder).flush(task);
      return true;
   }
}
