package app.render;

import java.io.IOException;

/**
 * One archive's groups in the shared data file. The index file holds a 6-byte entry per group
 * (3-byte length, 3-byte first sector); the data file is cut into 520-byte sectors, each with a
 * header naming the group, the part number, the next sector and the archive.
 */
public final class CacheWriter2 {
   public static final byte[] sector = new byte[520];

   public final int archiveId;
   public final ReferenceCache dataFile;
   public final ReferenceCache indexFile;
   public final int maxSize;

   public CacheWriter2(int archiveId, ReferenceCache dataFile, ReferenceCache indexFile, int maxSize) {
      this.archiveId = archiveId;
      this.dataFile = dataFile;
      this.indexFile = indexFile;
      this.maxSize = maxSize;
   }

   /**
    * Returns null when the group has no entry or a sector does not belong to it.
    */
   public final byte[] read(int group) {
      synchronized(this.dataFile) {
         try {
            if(this.indexFile.length() < (long)(group * 6 + 6)) {
               return null;
            }

            this.indexFile.seek((long)(group * 6));
            this.indexFile.read(sector, 0, 6);
            int length = ((sector[0] & 255) << 16) + ((sector[1] & 255) << 8) + (sector[2] & 255);
            int next = ((sector[3] & 255) << 16) + ((sector[4] & 255) << 8) + (sector[5] & 255);
            if(length < 0 || length > this.maxSize) {
               return null;
            }

            if(next <= 0 || (long)next > this.dataFile.length() / 520L) {
               return null;
            }

            byte[] data = new byte[length];
            int offset = 0;

            for(int part = 0; offset < length; ++part) {
               if(next == 0) {
                  return null;
               }

               this.dataFile.seek((long)next * 520L);
               // Groups above 65535 need a 4-byte id, so their header is 10 bytes, not 8.
               boolean large = group > 65535;
               int headerSize = large ? 10 : 8;
               int count = Math.min(length - offset, 520 - headerSize);
               this.dataFile.read(sector, 0, headerSize + count);
               int sectorNext = this.nextSector(group, part, large);
               if(sectorNext == -1) {
                  return null;
               }

               System.arraycopy(sector, headerSize, data, offset, count);
               offset += count;
               next = sectorNext;
            }

            return data;
         } catch (IOException e) {
            return null;
         }
      }
   }

   // The next sector named by the header read into sector, or -1 when the header is not this
   // archive's part of the group or names a sector past the end of the data file.
   private int nextSector(int group, int part, boolean large) throws IOException {
      int sectorGroup;
      int pos;
      if(large) {
         sectorGroup = ((sector[0] & 255) << 24) + ((sector[1] & 255) << 16) + ((sector[2] & 255) << 8) + (sector[3] & 255);
         pos = 4;
      } else {
         sectorGroup = ((sector[0] & 255) << 8) + (sector[1] & 255);
         pos = 2;
      }

      int sectorPart = ((sector[pos] & 255) << 8) + (sector[pos + 1] & 255);
      int sectorNext = ((sector[pos + 2] & 255) << 16) + ((sector[pos + 3] & 255) << 8) + (sector[pos + 4] & 255);
      int sectorArchive = sector[pos + 5] & 255;
      if(sectorGroup != group || sectorPart != part || sectorArchive != this.archiveId) {
         return -1;
      }

      if(sectorNext < 0 || (long)sectorNext > this.dataFile.length() / 520L) {
         return -1;
      }

      return sectorNext;
   }

   /**
    * Writes over the group's old sectors where it has some, else at the end of the data file.
    */
   public final boolean write(int group, int length, byte[] data) {
      synchronized(this.dataFile) {
         if(length < 0 || length > this.maxSize) {
            throw new IllegalArgumentException("" + this.archiveId + ',' + group + ',' + length);
         }

         // First over the old chain; if that breaks off, again from the end of the file.
         boolean written = this.write(group, length, data, true);
         if(!written) {
            written = this.write(group, length, data, false);
         }

         return written;
      }
   }

   public final boolean write(int group, int length, byte[] data, boolean overwrite) {
      synchronized(this.dataFile) {
         try {
            int next;
            if(overwrite) {
               if(this.indexFile.length() < (long)(group * 6 + 6)) {
                  return false;
               }

               this.indexFile.seek((long)(group * 6));
               this.indexFile.read(sector, 0, 6);
               next = ((sector[3] & 255) << 16) + ((sector[4] & 255) << 8) + (sector[5] & 255);
               if(next <= 0 || (long)next > this.dataFile.length() / 520L) {
                  return false;
               }
            } else {
               next = (int)((this.dataFile.length() + 519L) / 520L);
               if(next == 0) {
                  next = 1;
               }
            }

            sector[0] = (byte)(length >> 16);
            sector[1] = (byte)(length >> 8);
            sector[2] = (byte)length;
            sector[3] = (byte)(next >> 16);
            sector[4] = (byte)(next >> 8);
            sector[5] = (byte)next;
            this.indexFile.seek((long)(group * 6));
            this.indexFile.write(sector, 0, 6);
            boolean large = group > 65535;
            int headerSize = large ? 10 : 8;
            int offset = 0;

            for(int part = 0; offset < length; ++part) {
               int current = next;
               int following = 0;
               if(overwrite) {
                  // Follow the old chain while its sectors still belong to this group.
                  this.dataFile.seek((long)current * 520L);
                  try {
                     this.dataFile.read(sector, 0, headerSize);
                  } catch (IOException e) {
                     break;
                  }

                  following = this.nextSector(group, part, large);
                  if(following == -1) {
                     return false;
                  }
               }

               if(following == 0) {
                  overwrite = false;
                  following = (int)((this.dataFile.length() + 519L) / 520L);
                  if(following == 0) {
                     ++following;
                  }

                  if(following == current) {
                     ++following;
                  }
               }

               int count = Math.min(length - offset, 520 - headerSize);
               if(count == length - offset) {
                  following = 0;
               }

               int pos;
               if(large) {
                  sector[0] = (byte)(group >> 24);
                  sector[1] = (byte)(group >> 16);
                  sector[2] = (byte)(group >> 8);
                  sector[3] = (byte)group;
                  pos = 4;
               } else {
                  sector[0] = (byte)(group >> 8);
                  sector[1] = (byte)group;
                  pos = 2;
               }

               sector[pos] = (byte)(part >> 8);
               sector[pos + 1] = (byte)part;
               sector[pos + 2] = (byte)(following >> 16);
               sector[pos + 3] = (byte)(following >> 8);
               sector[pos + 4] = (byte)following;
               sector[pos + 5] = (byte)this.archiveId;
               this.dataFile.seek((long)current * 520L);
               this.dataFile.write(sector, 0, headerSize);
               this.dataFile.write(data, offset, count);
               offset += count;
               next = following;
            }

            return offset >= length;
         } catch (IOException e) {
            return false;
         }
      }
   }
}
