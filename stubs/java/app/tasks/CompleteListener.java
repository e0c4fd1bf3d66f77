// Stand-in for the Play services tasks queue entry (package app.tasks): a complete-listener and the executor it runs on.
package app.tasks;

import app.render.Call;

import java.util.concurrent.Executor;

import tasks.CompletionListener;

public class CompleteListener {

   public final Executor executor;
   public final CompletionListener listener;

   public CompleteListener(Executor executor, CompletionListener listener) {
      this.executor = executor;
      this.listener = listener;
   }

   public void onComplete(final Call task) {
      executor.execute(new Runnable() {
         public void run() {
            listener.onComplete(task);
         }
      });
   }
}
