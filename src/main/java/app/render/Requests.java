package app.render;

/**
 * The request in flight; the reset marks it inactive and forgets it.
 */
public final class Requests {
   public static Request current;
}
