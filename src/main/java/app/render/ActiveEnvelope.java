package app.render;

/**
 * The playback in the foreground; the reset stops it before anything else.
 */
public final class ActiveEnvelope {
   public static final ActiveEnvelope instance = new ActiveEnvelope();
   public boolean active;

   public final synchronized void stop() {
      this.active = false;
   }
}
