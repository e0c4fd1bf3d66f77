// Stand-in for the HTTP client's response body (package http): its length, its buffered source
// and a status.
package http;

public class Response {

   public final long contentLength;
   public final io.Wrapper source;
   public final int status;

   public Response(long contentLength, io.Wrapper source, int status) {
      this.contentLength = contentLength;
      this.source = source;
      this.status = status;
   }
}
