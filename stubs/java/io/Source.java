// Stand-in for the HTTP client's byte source (package io): reads response bytes.
package io;

import java.io.IOException;

public interface Source {

   int read(byte[] sink, int offset, int length) throws IOException;
}
