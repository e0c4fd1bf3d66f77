package app.render;

public final class Skeleton extends LinkNode {

   public final int id;
   public final int groupCount;
   public final int[] frameCounts;
   public final int[][] frameIndices;
   public final ReleaseChannel extra;

   public Skeleton(int id, byte[] data) {
      this.id = id;
      PacketBuffer buffer = new PacketBuffer(data);
      this.groupCount = buffer.readUnsignedByte();
      this.frameCounts = new int[this.groupCount];
      this.frameIndices = new int[this.groupCount][];

      int index;
      for (index = 0; index < this.groupCount; ++index) {
         this.frameCounts[index] = buffer.readUnsignedByte();
      }

      for (index = 0; index < this.groupCount; ++index) {
         this.frameIndices[index] = new int[buffer.readUnsignedByte()];
      }

      for (index = 0; index < this.groupCount; ++index) {
         for (int entry = 0; entry < this.frameIndices[index].length; ++entry) {
            this.frameIndices[index][entry] = buffer.readUnsignedByte();
         }
      }

      ReleaseChannel channel = null;
      if (buffer.position < buffer.buffer.length) {
         int boneCount = buffer.readUnsignedShort();
         if (boneCount > 0) {
            ReleaseChannel created = new ReleaseChannel();
            created.models = new Skeleton2[boneCount];
            created.id = buffer.readUnsignedByte();

            for (int bone = 0; bone < ((Skeleton2[])created.models).length; ++bone) {
               Skeleton2 model = new Skeleton2(created.id, buffer);
               ((Skeleton2[])created.models)[bone] = model;
            }

            for (index = 0; index < ((Skeleton2[])created.models).length; ++index) {
               Skeleton2 model = ((Skeleton2[])created.models)[index];
               if (model.boneId >= 0) {
                  model.parent = ((Skeleton2[])created.models)[model.boneId];
               }
            }

            channel = created;
         }
      }

      this.extra = channel;
   }

   public static DownloadChunk createArchive(int archiveId, boolean first, boolean second) {
      ReferenceCache store = CacheFiles.mainDat;
      CacheWriter2 writer = null;
      if (store != null) {
         writer = new CacheWriter2(archiveId, store, CharFilter.indexFiles[archiveId], 1000000);
      }

      return new DownloadChunk(writer, CacheFiles.masterIndex, WorldMapSectionType.cache, archiveId, first, second, false, false);
   }
}
