package app.render;

public final class FrameSetLoader extends LinkedNode {

   public final FrameInfo[] frames;

   public FrameSetLoader(DownloadChunk frameArchive, DownloadChunk skeletonArchive, int groupId) {
      LinkNode skeletons = new LinkNode();
      skeletons.next = skeletons;
      skeletons.previous = skeletons;
      this.frames = new FrameInfo[frameArchive.getFileCount(groupId)];
      int[] fileIds = frameArchive.getFileIds(groupId);

      for (int index = 0; index < fileIds.length; ++index) {
         int fileId = fileIds[index];
         Skeleton skeleton = null;
         byte[] data = frameArchive.getFileDecoded(groupId, fileId, (int[])null);
         int skeletonId = (data[0] & 255) << 8 | data[1] & 255;
         LinkNode current;
         LinkNode following;
         if (skeletons.next == skeletons) {
            current = null;
            following = null;
         } else {
            current = skeletons.next;
            following = current.next;
         }

         for (Skeleton candidate = (Skeleton)current; candidate != null; candidate = (Skeleton)current) {
            if (skeletonId == candidate.id) {
               skeleton = candidate;
               break;
            }

            if (following == skeletons) {
               current = null;
               following = null;
            } else {
               current = following;
               following = following.next;
            }
         }

         if (skeleton == null) {
            byte[] skeletonData = skeletonArchive.getFile(skeletonId, 0);
            skeleton = new Skeleton(skeletonId, skeletonData);
            if (skeleton.previous != null) {
               skeleton.unlink();
            }

            skeleton.previous = skeletons.previous;
            skeleton.next = skeletons;
            skeleton.previous.next = skeleton;
            skeleton.next.previous = skeleton;
         }

         int frameId = fileIds[index];
         FrameInfo info = new FrameInfo();
         info.count = -1;
         info.alphaFlag = false;
         info.frame = skeleton;
         PacketBuffer flagsBuffer = new PacketBuffer(data);
         PacketBuffer valuesBuffer = new PacketBuffer(data);
         flagsBuffer.position = 2;
         int groupCount = flagsBuffer.readUnsignedByte();
         valuesBuffer.position = flagsBuffer.position + groupCount;
         int count = 0;
         int lastGroup = -1;
         int[] indices = FrameInfo.tempIndex;
         int[] deltaX = FrameInfo.tempDx;
         int[] deltaY = FrameInfo.tempDy;
         int[] deltaZ = FrameInfo.tempDz;

         for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
            int flags = flagsBuffer.readUnsignedByte();
            if (flags > 0) {
               if (info.frame.frameCounts[groupIndex] != 0) {
                  for (int previous = groupIndex - 1; previous > lastGroup; --previous) {
                     if (info.frame.frameCounts[previous] == 0) {
                        indices[count] = previous;
                        deltaX[count] = 0;
                        deltaY[count] = 0;
                        deltaZ[count] = 0;
                        ++count;
                        break;
                     }
                  }
               }

               indices[count] = groupIndex;
               int defaultValue;
               if (info.frame.frameCounts[groupIndex] == 3) {
                  defaultValue = 128;
               } else {
                  defaultValue = 0;
               }

               if ((flags & 1) != 0) {
                  deltaX[count] = valuesBuffer.readSmartNegative();
               } else {
                  deltaX[count] = defaultValue;
               }

               if ((flags & 2) != 0) {
                  deltaY[count] = valuesBuffer.readSmartNegative();
               } else {
                  deltaY[count] = defaultValue;
               }

               if ((flags & 4) != 0) {
                  deltaZ[count] = valuesBuffer.readSmartNegative();
               } else {
                  deltaZ[count] = defaultValue;
               }

               ++count;
               if (info.frame.frameCounts[groupIndex] == 5) {
                  info.alphaFlag = true;
               }

               lastGroup = groupIndex;
            }
         }

         if (data.length != valuesBuffer.position) {
            throw new RuntimeException();
         }

         info.count = count;
         info.indices = new int[count];
         info.deltaX = new int[count];
         info.deltaY = new int[count];
         info.deltaZ = new int[count];

         for (int copy = 0; copy < count; ++copy) {
            info.indices[copy] = indices[copy];
            info.deltaX[copy] = deltaX[copy];
            info.deltaY[copy] = deltaY[copy];
            info.deltaZ[copy] = deltaZ[copy];
         }

         this.frames[frameId] = info;
      }
   }

   public static WorldSelectScreen loadCharacter(int id) {
      WorldSelectScreen cached = (WorldSelectScreen)WorldSelectScreen.cache.get((long)id);
      if (cached != null) {
         return cached;
      } else {
         byte[] data = WorldSelectScreen.sprite.getFileDecoded(11, id, (int[])null);
         WorldSelectScreen screen = new WorldSelectScreen();
         screen.enabled = true;
         if (data != null) {
            PacketBuffer buffer = new PacketBuffer(data);

            for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
               if (opcode == 1) {
                  int character = buffer.readSignedByte() & 255;
                  if (character == 0) {
                     throw new IllegalArgumentException("" + Integer.toString(character, 16));
                  }

                  if (character >= 128 && character < 160) {
                     character = CacheFiles.charTable[character - 128];
                     if (character == 0) {
                        character = 63;
                     }
                  }

                  screen.letter = (char)character;
               } else if (opcode == 2) {
                  screen.value = buffer.readInt();
               } else if (opcode == 4) {
                  screen.enabled = false;
               } else if (opcode == 5) {
                  screen.label = buffer.readStringRaw();
               }
            }
         }

         WorldSelectScreen.cache.put(screen, (long)id);
         return screen;
      }
   }

   public final boolean isOpaque(int frame) {
      return this.frames[frame].alphaFlag;
   }
}
