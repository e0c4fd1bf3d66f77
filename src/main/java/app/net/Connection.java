package app.net;

/**
 * A connection the client can drop; the game and update-server connections (app.render.Protocol)
 * are ones.
 */
public interface Connection {
   void close();
}
