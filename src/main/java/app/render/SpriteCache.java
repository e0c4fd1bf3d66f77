package app.render;

public final class SpriteCache extends LinkedNode {

   public NodeHashTable config;
   public static ArchiveStore spriteArchive;
   public static final NodeCache pool;
   public static ArchiveStore textureArchive;


   static {
      // Created once at class load and shared by all instances.
      pool = new NodeCache(64, 0);
   }
}
