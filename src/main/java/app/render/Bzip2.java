package app.render;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Decodes the bzip2 payload of a cache container. Containers store the stream without its "BZh1"
 * signature, so it is put back before handing the bytes to commons-compress.
 */
public final class Bzip2 {

   /** Shared state; Gzip locks on it around each call. */
   public static final RenderState state = new RenderState();

   public static final byte[] SIGNATURE = {'B', 'Z', 'h', '1'};

   /**
    * Decodes input from inputPos into output from outputPos until outputLength bytes are there or
    * the stream ends; outputPos is left after the last byte written.
    */
   public static void decompress(RenderState s) {
      byte[] in = s.input;
      int pos = s.inputPos;
      InputStream source = new ByteArrayInputStream(in, pos, in.length - pos);
      boolean signed = in.length - pos >= 3 && in[pos] == 'B' && in[pos + 1] == 'Z' && in[pos + 2] == 'h';
      if (!signed) {
         source = new SequenceInputStream(new ByteArrayInputStream(SIGNATURE), source);
      }

      try (BZip2CompressorInputStream stream = new BZip2CompressorInputStream(source)) {
         while (s.outputPos < s.outputLength) {
            int count = stream.read(s.output, s.outputPos, s.outputLength - s.outputPos);
            if (count < 0) {
               break;
            }

            s.outputPos += count;
         }
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }
}
