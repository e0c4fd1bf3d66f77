// Stand-in for the Play services tasks main-thread executor (package app.common).
package app.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {

   public final Handler handler = new Handler(Looper.getMainLooper());

   @Override
   public void execute(Runnable command) {
      handler.post(command);
   }
}
