package app.render;

/**
 * The body of an HTTP request (SecureConnection writes payload out), and camera statics the scene
 * keeps between frames.
 */
public final class Client2 {
   // yaw of the cinematic camera, written instead of the normal one while it runs
   public static int cinematicYaw;
   public static Object lastTarget;

   public Object payload;
}
