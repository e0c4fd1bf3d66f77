package app.render;

/**
 * The target of a path search (tile and footprint), and statics about the machine and the
 * client script's result cursor.
 */
public final class Platform {
   public static final String osName = System.getProperty("os.name");
   // next result of the last search that script ops 4 read
   public static int readCursor;

   public int targetX;
   public int targetY;
   public int sizeX;
   public int sizeY;
}
