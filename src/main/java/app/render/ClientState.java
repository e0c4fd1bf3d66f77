package app.render;

/**
 * An enum definition (config group 8): keys of type firstChar mapped to values of type secondChar,
 * with name as the default string and defaultValue as the default int. Its statics hold archives
 * the loaders share.
 */
public final class ClientState extends LinkedNode {
   public static DownloadChunk dataArchive;
   public static DownloadChunk archive;
   public static DownloadChunk resourceArchive;
   public static DownloadChunk pendingArchive;
   public static final RegionLoader2.Regions regionLoader = new RegionLoader2.Regions();
   public static final NodeCache stateCache = new NodeCache(64, 0);
   // the title screen flames, built by ViewHelper.setupTitleScreen
   public static ClientRuntime.FlameEffect flameEffect;

   public char firstChar;
   public char secondChar;
   public String name;
   public int defaultValue;
   public int count;
   public int[] keys;
   public String[] labels;
   public int[] values;
}
