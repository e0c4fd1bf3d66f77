package app.render;

import app.render.codec.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes outgoing game packets, and fetches web content for interface components off the game
 * thread (one instance, FontTableReader.cachedStyle). Also places a loc's ambient sound.
 */
public class MessageFactory {
   // The title screen's checkbox hit width (from radio button sprite 0).
   public static int radioButtonOffset;

   public final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
      Thread thread = new Thread(task);
      thread.setDaemon(true);
      return thread;
   });

   // A pooled packet of this type, its opcode written through the cipher; the caller writes the
   // body (and a size for variable-size types) and enqueues it.
   public static Envelope create(ComponentType type, Message cipher) {
      Envelope envelope = TextAlignment.acquireBuffer();
      envelope.handler = type;
      envelope.buffer.writeByte(type.index + cipher.getSymbol());
      return envelope;
   }

   /**
    * Starts a GET of the url. The Config's version stays -1 until it ends, then holds the HTTP
    * status (0 for a non-HTTP url); data is the body, or null when the fetch failed.
    */
   public Config fetchConfig(URL url) {
      Config config = new Config();
      this.executor.submit(() -> {
         byte[] data = null;
         int status = 0;
         try {
            URLConnection connection = url.openConnection();
            if (connection instanceof HttpURLConnection) {
               status = ((HttpURLConnection) connection).getResponseCode();
            }
            if (status < 300) {
               try (InputStream in = connection.getInputStream()) {
                  ByteArrayOutputStream out = new ByteArrayOutputStream();
                  byte[] chunk = new byte[4096];
                  for (int n; (n = in.read(chunk)) != -1;) {
                     out.write(chunk, 0, n);
                  }
                  data = out.toByteArray();
               }
            }
         } catch (Exception e) {
            data = null;
         }
         synchronized (config) {
            config.data = data;
            config.version = status;
         }
      });
      return config;
   }

   /**
    * A loc with an ambient sound gets an emitter covering its tiles (sizes swap when it is turned
    * a quarter), which the game loop starts and stops by the player's distance. A loc whose sound
    * depends on a setting follows it (ScriptOps.refreshState, rerun by Projectile.applyConfig).
    */
   public static void applyEffect(int plane, int x, int y, ObjectDefinition def, int orientation) {
      ScriptOps sound = new ScriptOps();
      int width = def.sizeX;
      int length = def.sizeY;
      if (orientation == 1 || orientation == 3) {
         width = def.sizeY;
         length = def.sizeX;
      }
      sound.scrollOffset = plane;
      sound.visibleCount = x * 128;
      sound.selectedIndex = y * 128;
      sound.hoverIndex = (x + width) * 128;
      sound.lastX = (y + length) * 128;
      sound.currentStateId = def.ambientSoundId;
      sound.lastY = def.soundDistance * 128;
      sound.cameraX = def.soundMinDelay;
      sound.cameraY = def.soundMaxDelay;
      sound.stateData = def.ambientSoundIds;
      if (def.childIds != null) {
         sound.stateSource = def;
         sound.refreshState();
      }
      ScriptOps.QUEUE.addLast(sound);
      if (sound.stateData != null) {
         sound.stateFlags = sound.cameraX + (int) (Math.random() * (sound.cameraY - sound.cameraX));
      }
   }
}
