// Stand-in for the HTTP client's buffered source (package io): buffers the bytes of a source.
package io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Wrapper extends BufferedInputStream {

   public Wrapper(final Source source) {
      super(new InputStream() {
         @Override
         public int read() throws IOException {
            byte[] one = new byte[1];
            return source.read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
         }

         @Override
         public int read(byte[] b, int off, int len) throws IOException {
            return source.read(b, off, len);
         }
      });
   }
}
