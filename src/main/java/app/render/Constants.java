package app.render;

/**
 * Scene base X in tiles (the Y base is CacheFiles.mapBaseY), set on each region load.
 */
public class Constants {
   public static int mapBaseX;
}
