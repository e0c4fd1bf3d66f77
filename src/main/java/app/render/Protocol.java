package app.render;

import java.io.IOException;
import java.net.Socket;

/**
 * A connection's parts (socket and its pumping streams), and a carrier for shared state that its
 * users cast: a decoder's lock, a request's headers.
 */
public class Protocol implements app.net.Connection {
   public static int canvasHeight;
   public static Archive archive;
   public static Archive source;
   public static DownloadChunk cache;

   public final int kind;
   public Socket socket;
   public StreamPump input;
   public StreamWriter output;
   public Object lock;
   public Object headerMap;

   public Protocol(int kind) {
      this.kind = kind;
   }

   public final void send(int length, byte[] data) throws IOException {
      this.output.write(data, 0, length);
   }

   // Closing the socket ends both pumps: their blocked reads and writes fail and the threads exit.
   public final void close() {
      if (this.output != null) {
         this.output.close();
      }
      try {
         if (this.socket != null) {
            this.socket.close();
         }
      } catch (IOException ignored) {
      }
   }
}
