package app.render;

/**
 * Told when a music track is stopped.
 */
public interface Observer {
   void onTrackStopped(int trackId);
}
