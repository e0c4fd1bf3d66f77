// Stand-in for the HTTP client's route finder (package transport): counts the failures of its
// routes so that a retry can tell whether another route is worth trying.
package transport;

import java.io.IOException;

public class Finder {

   public int failureCount;
   public IOException lastFailure;

   public void trackFailure(IOException failure) {
      lastFailure = failure;
      ++failureCount;
   }
}
