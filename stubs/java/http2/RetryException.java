// Stand-in for the HTTP/2 stream reset error (package http2): the error code of the reset.
package http2;

import java.io.IOException;

public class RetryException extends IOException {

   public final int code;

   public RetryException(int code) {
      super("stream was reset: " + code);
      this.code = code;
   }
}
