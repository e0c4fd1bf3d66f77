// Stand-in for Play core's service connection manager (package app.playcore): requests to the
// bound service run on its own handler thread.
package app.playcore;

import android.os.Handler;
import android.os.HandlerThread;

public class ServiceConnector {

   public Handler handler;

   public synchronized Handler getHandler() {
      if (handler == null) {
         HandlerThread thread = new HandlerThread("ServiceConnector");
         thread.start();
         handler = new Handler(thread.getLooper());
      }
      return handler;
   }
}
