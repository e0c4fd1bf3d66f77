package app.render;

/**
 * Camera pitch (set by the camera update in EntityModel, eased by CacheFiles.resetFiles).
 */
public class ChatState {
   public static int cameraPitch;
}
