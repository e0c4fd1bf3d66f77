// Stand-in for Play core's review flow result receiver (package review): completes the launched
// flow's task, with no result, when the flow activity reports back.
package review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.render.Call;
import listeners.TaskQueue;
import tasks.TaskSource;

public class ReviewResultReceiver extends ResultReceiver {

   public final TaskSource source;

   public ReviewResultReceiver(Handler handler, TaskSource source) {
      super(handler);
      this.source = source;
   }

   @Override
   protected void onReceiveResult(int resultCode, Bundle resultData) {
      Call task = source.task;
      synchronized (task.call) {
         if (task.complete) {
            return;
         }
         task.complete = true;
         task.codec = null;
      }
      ((TaskQueue) task.finder).flush(task);
   }
}
