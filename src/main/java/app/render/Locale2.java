package app.render;

/**
 * Scene lighting and occlusion tables, the pending world-list request, and the client info sent
 * with the login.
 */
public final class Locale2 {
   // one byte[][] of tile shadows per plane
   public static byte[][][] tileShadows = new byte[4][][];
   // occlusion flags per plane; 105 so that x + 1 at the edge stays in range
   public static int[][][] occlusionFlags = new int[4][105][105];
   public static int id;
   public static VarTypeRegistry instance;
   public static DownloadChunk archive;
   // the game connection kept while the client reconnects
   public static Protocol pendingValue;
   public static CacheSlot worldSelectRequest;

   /**
    * The machine part of the login info block.
    */
   public static void writeClientInfo(ByteReader block) {
      Runtime runtime = Runtime.getRuntime();
      block.writeByte(GameClient.clientType);
      block.writeCString(Platform.osName == null ? "" : Platform.osName);
      block.writeByte(Math.min(runtime.availableProcessors(), 255));
      block.writeIntBigEndian((int)(runtime.maxMemory() >> 20));
   }
}
