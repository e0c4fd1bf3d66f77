// Stand-in for the HTTP client's exchange codec (package transport): writes a request and reads
// the response over one connection.
package transport;

import java.io.IOException;

public interface Codec {

   Connection connection();

   long contentLength(net.Request request) throws IOException;

   io.Source openSource(net.Request request) throws IOException;

   net.Reply readResponseHeaders(boolean expectContinue) throws IOException;
}
