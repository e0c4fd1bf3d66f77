// Stand-in for the HTTP/2 connection shutdown error (package http2).
package http2;

import java.io.IOException;

public class FailureException extends IOException {

   public FailureException(String message) {
      super(message);
   }
}
