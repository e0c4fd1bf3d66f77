package app.render;

/**
 * A request the client has under way; active until it ends or the reset drops it.
 */
public final class Request {
   public boolean active;
}
