package app.render;

/**
 * The interface loader every component lookup goes through, and the chunk of the current
 * script load.
 */
public class World {
   public static InterfaceLoader interfaceLoader;
   public static DownloadChunk currentChunk;
}
