/*
 * Loads variable-type definitions from one group of a DownloadChunk archive and caches them by id
 * under a lock. readValue uses these definitions to decode a typed value, and iteration runs
 * through ElementIterator. loadRegion is a static method that rebases the scene when the map
 * region changes. It shifts entity, tile, request and camera coordinates by the change in base,
 * then clears caches and collision maps.
 */
package app.render;

import app.ui.ViewHelper;
import java.util.Iterator;

public final class VarTypeRegistry implements Iterable {

   public int size;
   public final ScriptBuffer cache;
   public final int groupId;
   public final DownloadChunk archive;
   public static SpriteBank spriteBank;

   public VarTypeRegistry(int groupId, DownloadChunk archive) {
      // size is the group's file count, or 0 when there is no archive.
      this.size = archive != null?archive.getFileCount(groupId):0;
      this.cache = new ScriptBuffer(64, 64);
      this.archive = archive;
      this.groupId = groupId;
   }

   /**
    * With skipIfSame true and an unchanged region, nothing happens. Otherwise each base is (region
    * - 6) * 8; for example, region 50 gives base 352, and moving to region 51 gives delta 8.
    */
   public static final void loadRegion(int regionX, int regionY, boolean skipIfSame) {
      if(!skipIfSame || CacheFiles.regionX != regionX || InputBuffer.scratchY != regionY) {
         CacheFiles.regionX = regionX;
         InputBuffer.scratchY = regionY;
         MapZone2.setGameState(25);
         LoadingScreen.show("Loading - please wait.", true);
         int oldBaseX = Constants.mapBaseX;
         int oldBaseY = CacheFiles.mapBaseY;
         Constants.mapBaseX = (CacheFiles.regionX - 6) * 8;
         CacheFiles.mapBaseY = (InputBuffer.scratchY - 6) * 8;
         int deltaX = Constants.mapBaseX - oldBaseX;
         int deltaY = CacheFiles.mapBaseY - oldBaseY;
         int index;
         ClientState2 entity;
         int pathIndex;

         // Checks 65536 NPC slots and, below, 2048 actor slots. Each of the 10 path entries shifts
         // by the tile delta, and the two fine coordinates shift by 128 per tile.
         for(index = 0; index < 65536; ++index) {
            entity = GameClient.npcs[index];
            if(entity != null) {
               for(pathIndex = 0; pathIndex < 10; ++pathIndex) {
                  entity.scriptIntStack[pathIndex] -= deltaX;
                  entity.scriptIntSlots[pathIndex] -= deltaY;
               }

               entity.lastMouseX -= deltaX * 128;
               entity.lastMouseY -= deltaY * 128;
            }
         }

         for(index = 0; index < 2048; ++index) {
            entity = GameClient.actors[index];
            if(entity != null) {
               for(pathIndex = 0; pathIndex < 10; ++pathIndex) {
                  entity.scriptIntStack[pathIndex] -= deltaX;
                  entity.scriptIntSlots[pathIndex] -= deltaY;
               }

               entity.lastMouseX -= deltaX * 128;
               entity.lastMouseY -= deltaY * 128;
            }
         }

         // Copy tiles in the direction of the shift so no source is overwritten before it is read.
         byte startX = 0;
         byte endX = 104;
         int stepX = 1;
         if(deltaX < 0) {
            startX = 103;
            endX = -1;
            stepX = -1;
         }

         int startY = 0;
         byte endY = 104;
         byte stepY = 1;
         if(deltaY < 0) {
            startY = 103;
            endY = -1;
            stepY = -1;
         }

         // For example, deltaX 8 copies x from x+8 going upward, and columns 96 to 103 become null
         // because their sources are 104 or more.
         for(int x = startX; x != endX; x += stepX) {
            for(int y = startY; y != endY; y += stepY) {
               int sourceX = x + deltaX;
               int sourceY = y + deltaY;

               for(int plane = 0; plane < 4; ++plane) {
                  if(sourceX >= 0 && sourceY >= 0 && sourceX < 104 && sourceY < 104) {
                     GameClient.tiles[plane][x][y] = GameClient.tiles[plane][sourceX][sourceY];
                  } else {
                     GameClient.tiles[plane][x][y] = null;
                  }
               }
            }
         }

         // Shifts queued requests and unlinks those whose position leaves 0 to 103.
         for(RequestScheduler node = (RequestScheduler)GameClient.requestQueue.previousNode(); node != null; node = (RequestScheduler)GameClient.requestQueue.nextNode()) {
            node.width -= deltaX;
            node.height -= deltaY;
            if(node.width < 0 || node.height < 0 || node.width >= 104 || node.height >= 104) {
               node.unlink();
            }
         }

         // A destX of 0 counts as having no destination, so it is left unshifted.
         if(GameClient.destX != 0) {
            GameClient.destX -= deltaX;
            GameClient.destY -= deltaY;
         }

         GameClient.sceneState = 0;
         GameClient.sceneReady = false;
         // Camera values move by delta << 7, which is 128 units per tile, to match the new base.
         CacheFiles.cameraX -= deltaX << 7;
         MinimapDrawer.minimapCount -= deltaY << 7;
         RegionLoader2.cameraFocus.x -= deltaX << 7;
         RegionLoader2.cameraFocus.y -= deltaY << 7;
         GameClient.hoverSlot = -1;
         // Cached data and the four collision maps belong to the old base, so they are reset.
         GameClient.mapCache.clear();
         GameClient.sceneCache.clear();

         for(index = 0; index < 4; ++index) {
            GameClient.collisionMaps[index].reset();
         }

      }
   }

   /**
    * Reads an unsigned short id and looks up its var type, then reads a value by the type's Java
    * class: an int, a long or a C string. A class that is not a VarTypeRegistry subclass throws
    * IllegalStateException.
    */
   public final PairKey readValue(ByteReader reader) {
      int id = reader.readUnsignedShort();
      DefinitionLoader varType = this.getVarType(id);
      PairKey entry = new PairKey(id);
      Class valueClass = varType.archive.javaType;
      if(valueClass == Integer.class) {
         entry.value = Integer.valueOf(reader.readInt());
      } else if(valueClass == Long.class) {
         entry.value = Long.valueOf(reader.readLong());
      } else if(valueClass == String.class) {
         entry.value = reader.readCString();
      } else {
         if(!VarTypeRegistry.class.isAssignableFrom(valueClass)) {
            throw new IllegalStateException();
         }

         try {
            if(valueClass.newInstance() != null) {
               throw new ClassCastException();
            }
         } catch (InstantiationException | IllegalAccessException exception) {
            return entry;
         }

         throw null;
      }

      return entry;
   }

   /**
    * A missing file yields an empty definition. Otherwise opcodes are read until 0: key code 0
    * discards a byte, code 1 sets the type and throws on an unknown id, and code 2 discards a
    * string.
    */
   public final DefinitionLoader loadVarType(int id) {
      byte[] data = this.archive.getFileDecoded(this.groupId, id, (int[])null);
      DefinitionLoader varType = new DefinitionLoader();
      if(data != null) {
         ByteReader reader = new ByteReader(data);

         while(true) {
            int opcode = reader.readUnsignedByte();
            if(opcode == 0) {
               return varType;
            }

            // Yields null when no key has this code; such an opcode reads nothing further and the
            // loop moves on to the next byte.
            VarTypeEncodingKey key = (VarTypeEncodingKey)TlsSocket.findByCode(new VarTypeEncodingKey[]{VarTypeEncodingKey.TOP_LEFT, VarTypeEncodingKey.TOP_RIGHT, VarTypeEncodingKey.BOTTOM_LEFT, VarTypeEncodingKey.BOTTOM_RIGHT}, opcode);
            if(key != null) {
               switch(key.code) {
               case 0:
                  TlsSocket.findByCode(new ValueCode[]{ValueCode.TWO, ValueCode.ONE, ValueCode.MINUS_ONE, ValueCode.ZERO}, reader.readUnsignedByte());
                  break;
               case 1:
                  int typeId = reader.readUnsignedByte();
                  varType.archive = ModeResolver.fromCode(typeId);
                  if(varType.archive == null) {
                     throw new IllegalStateException(ViewHelper.appendInt(typeId, "Unknown ScriptVarType ID in VarType.decode: "));
                  }
                  break;
               case 2:
                  reader.readCString();
                  break;
               default:
                  throw new IllegalStateException("Unrecognised VarTypeEncodingKey - " + key);
               }
            }
         }
      } else {
         return varType;
      }
   }

   /**
    * Lookup and load both happen inside the lock, so concurrent callers for a missing id wait, and
    * the id is decoded and stored only once with cost 1.
    */
   public final DefinitionLoader getVarType(int id) {
      DefinitionLoader varType;
      synchronized(this.cache) {
         varType = (DefinitionLoader)this.cache.get((long)id);
         if(varType == null) {
            varType = this.loadVarType(id);
            this.cache.put(varType, (long)id, 1);
         }
      }

      return varType;
   }

   /**
    * Iterates this registry through an ElementIterator.
    */
   @Override
   public final Iterator iterator() {
      return new ElementIterator(this);
   }
}
