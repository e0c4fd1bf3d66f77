// Stand-in for the HTTP client's pooled connection (package transport): failure counters and the
// flag that stops new exchanges on it.
package transport;

import java.io.IOException;

public class Connection {

   public final Object route;
   public Object owner;
   public boolean noNewExchanges;
   public int retryCount;
   public int errorCount;
   public int suppressed;

   public Connection(Object route) {
      this.route = route;
   }

   // The route that failed to connect is reported on the error stream; the client keeps no
   // route database here.
   public static void connectFailed(Object client, Object route, IOException failure) {
      System.err.println("connect failed: " + route + ": " + failure);
   }
}
