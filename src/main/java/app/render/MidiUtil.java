/*
 * Holds bit-mask constants and static helpers: a one-line stack-trace summary for error reports, a
 * fixed DataType list, and a session reset that sends a message and releases some open
 * sub-interfaces.
 */
package app.render;

import app.render.text.TextAppender;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

public abstract class MidiUtil {
   /**
    * 2^8 - 1 = 255; NIBBLE_MASK likewise gives 15.
    */
   public static final int BYTE_MASK = (int)(Math.pow((double)2.0F, (double)8.0F) - (double)1.0F);
   public static final int NIBBLE_MASK = (int)(Math.pow((double)2.0F, (double)4.0F) - (double)1.0F);
   public static int[] scratch;

   /**
    * Output is an optional digest prefix, one token per trace line, then "| " and the trace's
    * first line. Example: "at a.b.C.run(C.java:42)" becomes "C:42".
    */
   public static String summarize(Throwable error) throws IOException {
      String message = "";
      // The digest is kept and the trace summarized is that of originalException.
      if (error instanceof WrappedException) {
         WrappedException re = (WrappedException)error;
         message = TextAppender.concat(new StringBuilder(), re.digest, " | ");
         error = re.originalException;
      }

      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      error.printStackTrace(pw);
      pw.close();
      String trace = sw.toString();
      BufferedReader br = new BufferedReader(new StringReader(trace));
      String firstLine = br.readLine();
      String line = br.readLine();

      while(line != null) {
         int openParen = line.indexOf(40);
         int closeParen = line.indexOf(41, openParen + 1);
         String method = line;
         if (openParen >= 0 && closeParen >= 0) {
            String location = line.substring(openParen + 1, closeParen);
            int javaIdx = location.indexOf(".java:");
            if (javaIdx >= 0) {
               // Cutting 5 chars, not 6, keeps the colon before the line number.
               method = location.substring(0, javaIdx) + location.substring(javaIdx + 5);
               message = message + method + " ";
               line = br.readLine();
               continue;
            }

            method = method.substring(0, openParen);
         }

         method = method.trim();
         // Otherwise the text before the parenthesis, or the whole line, shrinks to its last
         // space- or tab-separated token, so "... 3 more" gives "more".
         method = method.substring(method.lastIndexOf(32) + 1);
         method = method.substring(method.lastIndexOf('\t') + 1);
         message = message + method + " ";
         line = br.readLine();
      }

      message = message + "| " + firstLine;
      return message;
   }

   public static DataType[] allModes() {
      return new DataType[]{DataType.TYPE_2A, DataType.TYPE_2B, DataType.TYPE_2C, DataType.TYPE_2D, DataType.TYPE_2E, DataType.TYPE_2F, DataType.TYPE_2G, DataType.TYPE_2H, DataType.TYPE_2I, DataType.TYPE_2J, DataType.TYPE_2K, DataType.TYPE_2L, DataType.TYPE_2M};
   }

   public static final void clearSession() {
      ComponentType mode = ComponentType.DEFAULT;
      GameClient.controller.enqueue(MessageFactory.create(mode, GameClient.controller.cipher));
      // dirty stays true while sub-interfaces are released and the pending frame is marked.
      RegionLoader.dirty = true;

      IdGenerator node;
      for(node = (IdGenerator)GameClient.openSubInterfaces.rewind(); node != null; node = (IdGenerator)GameClient.openSubInterfaces.next()) {
         if (node.startY == 0 || node.startY == 3) {
            CacheFiles.release(node, true);
         }
      }

      if (GameClient.pendingFrame != null) {
         Renderer.markDirty(GameClient.pendingFrame);
         GameClient.pendingFrame = null;
      }

      RegionLoader.dirty = false;
   }
}
