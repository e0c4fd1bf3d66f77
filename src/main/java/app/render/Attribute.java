package app.render;

/**
 * The client's language (sorting treats n-tilde apart in Spanish), and the canvas width with the
 * sound effect archive.
 */
public class Attribute {
   public static final Attribute SPANISH = new Attribute();
   public static Attribute instance;
   public static Attribute defaultValue;
   public static int canvasWidth;
   public static DownloadChunk soundArchive;
}
