/*
 * Maintains one archive index and its groups, checked against stored CRCs and versions, and fills
 * them from local storage or by asking the owning loader. The constructor registers the chunk with
 * the owner. Index data arriving through onBlockData from remoteModel, or through storeBlock with
 * merge set, is verified and unpacked, and scheduleLoads then queues local reads of every
 * non-empty group on the shared RequestWorker queue. Each group read coming back is checked
 * against the group's CRC and version, and is re-requested from the owner if it fails. state
 * becomes 1 once the index and groups are settled; percentComplete and readiness report progress
 * until then.
 */
package app.render;

import java.util.zip.CRC32;

public final class DownloadChunk extends Archive {

   /**
    * 0 while loading, 1 once ready; readiness also counts 2 as ready for reverse chunks.
    */
   public volatile int state;
   /**
    * Last group queued by scheduleLoads; -1 when nothing was queued.
    */
   public int pendingIndex;
   /**
    * CRC the raw index data must match in onBlockData before it is decompressed.
    */
   public int expectedCrc;
   /**
    * Per group, true once a copy with matching CRC and version is known to exist locally.
    */
   public volatile boolean[] blockLoaded;
   public final CacheWriter2 localModel;
   public final CacheWriter2 remoteModel;
   /**
    * Revision a format-6 index header must carry; format-5 headers count as revision 0.
    */
   public int headerCheck;
   public final int index;
   public final boolean reverse;
   public final ResourceLoader owner;
   /**
    * Shared by every instance; each use calls reset first.
    */
   public static final CRC32 checksum = new CRC32();

   public DownloadChunk(CacheWriter2 localModel, CacheWriter2 remoteModel, ResourceLoader owner, int index, boolean discardPacked, boolean discardAfterRead, boolean reverse, boolean isPrimary) {
      this.discardPacked = discardPacked;
      this.discardAfterRead = discardAfterRead;
      this.state = 0;
      this.pendingIndex = -1;
      this.localModel = localModel;
      this.remoteModel = remoteModel;
      this.index = index;
      this.reverse = reverse;
      this.owner = owner;
      // Throws NullPointerException here when owner is null, before any owner state is changed.
      owner.getClass();
      // Forward ids grow upward through lastId and reverse ids grow downward through idMask, and
      // the two ranges may not cross. With lastId 3 and idMask 10, forward index 4 raises lastId
      // to 4 and reverse index 8 lowers idMask to 8; a forward index of 10 would throw.
      if(reverse && !isPrimary) {
         if(index <= owner.lastId) {
            throw new RuntimeException("");
         }

         if(index < owner.idMask) {
            owner.idMask = index;
         }
      } else {
         if(index >= owner.idMask) {
            throw new RuntimeException("");
         }

         if(index > owner.lastId) {
            owner.lastId = index;
         }
      }

      // With no input buffer yet, the chunk is parked in entries and the owner is asked for its
      // master entry instead.
      if(owner.inputBuffer != null) {
         owner.loadEntry(index, this);
      } else {
         owner.request(null, 255, 255, 0, (byte)0, true);
         owner.entries[index] = this;
      }

   }

   @Override
   public final void fetchGroup(int group) {
      // Reads locally only when the group is already marked valid there; otherwise the group is
      // fetched through the owner using its expected CRC.
      if(this.localModel != null && this.blockLoaded != null && this.blockLoaded[group]) {
         CacheWriter2 block = this.localModel;
         byte[] cached = null;
         Object queue = RequestWorker.pendingRequests;
         synchronized(queue) {
            // Prefer data still waiting in a queued write for this group
            for(ScriptOps4 node = (ScriptOps4)RequestWorker.pendingRequests.previousNode(); node != null; node = (ScriptOps4)RequestWorker.pendingRequests.nextNode()) {
               if(group == node.key && block == node.reader && node.index == 0) {
                  cached = node.data;
                  break;
               }
            }
         }

         if(cached != null) {
            this.onBlockData(block, group, cached, true);
         } else {
            this.onBlockData(block, group, block.read(group), true);
         }

      } else {
         this.owner.request(this, this.index, group, this.groupCrcs[group], (byte)2, true);
      }
   }

   public final void scheduleLoads() {
      // Sized from groupData, so unpack must have run first.
      this.blockLoaded = new boolean[this.groupData.length];
      for(int i = 0; i < this.blockLoaded.length; ++i) {
         this.blockLoaded[i] = false;
      }

      // Without local storage there is nothing to read back, so the chunk is ready at once.
      if(this.localModel == null) {
         this.state = 1;
      } else {
         this.pendingIndex = -1;
         for(int i = 0; i < this.blockLoaded.length; ++i) {
            if(this.fileCounts[i] > 0) {
               CacheWriter2 block = this.localModel;
               // Queued with index 1, which keeps it out of the index-0 lookup in fetchGroup.
               ScriptOps4 request = new ScriptOps4();
               request.index = 1;
               request.key = i;
               request.reader = block;
               request.writer = this;
               Object queue = RequestWorker.pendingRequests;
               synchronized(queue) {
                  RequestWorker.pendingRequests.addLast(request);
               }

               queue = RequestWorker.monitor;
               synchronized(queue) {
                  // Starts a daemon worker only when the previous one has gone idle; setting
                  // idleTicks to 600 keeps the worker alive for a fresh interval.
                  if(RequestWorker.idleTicks == 0) {
                     RequestWorker.workerThread = new Thread(new RequestWorker());
                     RequestWorker.workerThread.setDaemon(true);
                     RequestWorker.workerThread.start();
                     RequestWorker.workerThread.setPriority(5);
                  }

                  RequestWorker.idleTicks = 600;
                  RequestWorker.stopRequested = false;
               }

               // Ends up holding the highest non-empty group; with groups 0 and 2 non-empty it is
               // 2, and the reply for group 2 with store false sets state to 1.
               this.pendingIndex = i;
            }
         }

         if(this.pendingIndex == -1) {
            this.state = 1;
         }

      }
   }

   /**
    * Each non-empty group counts as 100 points. With two groups, one held and the other at 40 from
    * the owner, the result is 140 * 100 / 200 = 70; with no non-empty groups it is 100.
    */
   public final int percentComplete() {
      int completed = 0;
      int total = 0;

      for(int i = 0; i < this.groupData.length; ++i) {
         if(this.fileCounts[i] > 0) {
            total += 100;
            if(this.groupData[i] != null || this.blockLoaded[i]) {
               completed += 100;
            } else {
               completed += this.owner.getProgress(this.index, i);
            }
         }
      }

      if(total == 0) {
         return 100;
      } else {
         return completed * 100 / total;
      }
   }

   public final void onBlockData(CacheWriter2 source, int group, byte[] data, boolean store) {
      // Any source other than remoteModel is treated as group data.
      if(source != this.remoteModel) {
         if(!store && group == this.pendingIndex) {
            this.state = 1;
         }

         // Data shorter than three bytes cannot hold a body plus the two version bytes, so it is
         // fetched again.
         if(data != null && data.length > 2) {
            CRC32 crc = checksum;
            crc.reset();
            crc.update(data, 0, data.length - 2);
            int crcValue = (int)crc.getValue();
            // The last two bytes carry the group version
            int cachedVersion = (data[data.length - 2] & 255) << 8 | data[data.length - 1] & 255;
            if(crcValue == this.groupCrcs[group] && cachedVersion == this.groupVersions[group]) {
               this.blockLoaded[group] = true;
               if(store) {
                  this.groupData[group] = ByteArrayWrapper.wrap(data);
               }

            } else {
               this.blockLoaded[group] = false;
               this.owner.request(this, this.index, group, this.groupCrcs[group], (byte)2, store);
            }
         } else {
            this.blockLoaded[group] = false;
            this.owner.request(this, this.index, group, this.groupCrcs[group], (byte)2, store);
         }
      } else {
         // Index data after the chunk is ready is refused.
         if(this.state == 1) {
            throw new RuntimeException();
         } else if(data == null) {
            // Missing or corrupt index data is requested again from the owner under id 255.
            this.owner.request(this, 255, this.index, this.expectedCrc, (byte)0, true);
         } else {
            CRC32 crc = checksum;
            crc.reset();
            crc.update(data, 0, data.length);
            int crcValue = (int)crc.getValue();
            if(crcValue != this.expectedCrc) {
               this.owner.request(this, 255, this.index, this.expectedCrc, (byte)0, true);
            } else {
               ByteReader reader = new ByteReader(Gzip.decompress(data));
               int format = reader.readUnsignedByte();
               // Only header formats 5 and 6 are accepted; anything else throws with the format,
               // index and group.
               if(format != 5 && format != 6) {
                  throw new RuntimeException(format + "," + this.index + "," + group);
               } else {
                  int revision = 0;
                  if(format >= 6) {
                     revision = reader.readInt();
                  }

                  if(revision != this.headerCheck) {
                     this.owner.request(this, 255, this.index, this.expectedCrc, (byte)0, true);
                  } else {
                     this.unpack(data);
                     this.scheduleLoads();
                  }
               }
            }
         }
      }
   }

   public final int readiness() {
      // Ready chunks report 100. Before the index is unpacked the owner's progress on it is passed
      // through, and once it is unpacked 99 is reported until the groups settle.
      if(this.state != 1 && (!this.reverse || this.state != 2)) {
         if(this.groupData == null) {
            int masterProgress = this.owner.getProgress(255, this.index);
            if(masterProgress < 100) {
               return masterProgress;
            }
         }

         return 99;
      } else {
         return 100;
      }
   }

   public final void storeBlock(int group, byte[] data, boolean merge, boolean copy) {
      if(merge) {
         if(this.state == 1) {
            throw new RuntimeException();
         }

         // Index data from the owner is saved to remoteModel before unpacking, so later starts can
         // read it back.
         if(this.remoteModel != null) {
            SessionData.requestWrite(this.index, data, this.remoteModel);
         }

         this.unpack(data);
         this.scheduleLoads();
      } else {
         // Stamp the group version into the last two bytes
         int revIdx = data.length - 2;
         int revision = this.groupVersions[group];
         data[revIdx] = (byte)(revision >> 8);
         data[data.length - 1] = (byte)revision;
         if(this.localModel != null) {
            SessionData.requestWrite(group, data, this.localModel);
            this.blockLoaded[group] = true;
         }

         // copy keeps the group in memory as well as queuing it for storage.
         if(copy) {
            this.groupData[group] = ByteArrayWrapper.wrap(data);
         }
      }

   }
}
