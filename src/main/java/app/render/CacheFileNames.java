package app.render;

/**
 * Shared statics: the sprite decoder's output (TileOverlay.decodeArchive), the scene builder's
 * per-level wall shading and occlusion flags, the cache folder names, and interface selections.
 */
public class CacheFileNames {
   // Left by TileOverlay.decodeArchive; heights stay in MidiUtil.scratch, the tallest in
   // ErrorReporter.maxHeight.
   public static int spriteCount;
   public static int maxWidth;
   public static int[] xOffsets;
   public static int[] yOffsets;
   public static int[] widths;
   public static int[] palette;

   // Per level, 105 by 105 tiles: occlusion flags and the wall shading under them.
   public static int[][][] levelFlags;
   public static byte[][][] levelBytes;

   // Folder names tried under each of CachePaths.paths.
   public static String[] names;
   // Identity kit definitions in the config archive.
   public static int count;
   public static int menuWidth;
   public static int selected = -1;
   public static int tileX;
   public static int archiveId;
   public static int[] dataTable;
   public static short[] recolorSources;
   public static Protocol activeProtocol;
   // The chat Huffman table (codes and lengths).
   public static Protocol protocol;
}
