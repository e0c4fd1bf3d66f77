// Stand-in for the HTTP client's call (package transport): the client that made it and whether
// it was canceled.
package transport;

public class RealCall {

   public final Object client;
   public volatile boolean canceled;

   public RealCall(Object client) {
      this.client = client;
   }
}
