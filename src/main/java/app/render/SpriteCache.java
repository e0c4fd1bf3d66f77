/*
 * Holds static sprite and texture archive references and a NodeCache pool built once with
 * arguments 64 and 0.
 */
package app.render;

public final class SpriteCache extends LinkedNode {

   public NodeHashTable config;
   public static DownloadChunk spriteArchive;
   public static final NodeCache pool;
   public static DownloadChunk textureArchive;


   static {
      pool = new NodeCache(64, 0);
   }
}
