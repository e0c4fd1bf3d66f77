// Stand-in for the HTTP client's response body source (package transport): reads the body through
// the exchange and reports a failed read to it.
package transport;

import java.io.IOException;

public class Body implements io.Source {

   public final app.render.Call exchange;
   public final io.Source source;
   public final long contentLength;
   public long bytesRead;

   public Body(app.render.Call exchange, io.Source source, long contentLength) {
      this.exchange = exchange;
      this.source = source;
      this.contentLength = contentLength;
   }

   @Override
   public int read(byte[] sink, int offset, int length) throws IOException {
      try {
         int read = source.read(sink, offset, length);
         if (read > 0) {
            bytesRead += read;
         }
         return read;
      } catch (IOException e) {
         exchange.noteFailure(e);
         throw e;
      }
   }
}
