package app.render;

public final class Bounds {

   public int index;
   public byte type;
   public int y;
   public int x;
   public int width;
   public int height;
   // Two of the client's archives, emptied by ScriptOps.releaseCaches.
   public static DownloadChunk tileCache;
   public static DownloadChunk extraCache;

   public Bounds() {
   }

   /**
    * Reads type, index, x, y, width and height, in that order.
    */
   public Bounds(ByteReader reader) {
      this.type = reader.readSignedByte();
      this.index = reader.readUnsignedShort();
      this.x = reader.readInt();
      this.y = reader.readInt();
      this.width = reader.readInt();
      this.height = reader.readInt();
   }

   // A plain rectangle (the shell clips its dirty-area copies to one).
   public Bounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * The marker is ignored, so every field keeps its zero default.
    */
   public Bounds(int marker) {
   }
}
