// Stand-in for the REST client's response holder (package rest): a status code, a completion
// flag, an error text and the pending future of the request.
package rest;

import java.util.concurrent.Future;

public class RestResponse {

   public final int code;
   public boolean complete;
   public String error;
   public Future future;

   public RestResponse(int code, boolean complete) {
      this.code = code;
      this.complete = complete;
   }
}
