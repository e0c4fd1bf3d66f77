package app.render;

/**
 * The body of an HTTP request (SecureConnection writes payload out), and camera statics the scene
 * keeps between frames.
 */
public final class Client2 {
   public static Object lastTarget;

   public Object payload;
}
