package app.render;

/**
 * Roots searched for the cache directories, in order.
 */
public class CachePaths {
   public static String[] paths;
}
