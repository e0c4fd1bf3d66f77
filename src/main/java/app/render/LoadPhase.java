/*
 * Defines a set of coded load phases and the static routine that turns downloaded map region files
 * into a playable scene. Each constant carries an integer code, returned by getCode, and a set of
 * LookupTable values. loadRegions fetches each region's terrain and object files from
 * MapZone.store and then checks that every placed object's models are ready. If anything is
 * missing it records why in Client.loadState and returns without touching the scene. Once
 * everything is ready it resets collision and tile state, allocates scratch grids, decodes terrain
 * and places objects, finishes the scene and then releases the scratch grids. Placement comes
 * either from whole 64-tile regions or, when Client.isLocalTest is set, from a 13 by 13 grid of
 * 8-tile chunks.
 */
package app.render;

import java.util.HashSet;

/**
 * Every constant except DEFAULT passes its code and a LookupTable array to the two-argument
 * constructor. The codes run 0 to 13 with no constant for 7, and DEFAULT fills code 4.
 */
public enum LoadPhase implements CodedEnum {
   SLOT_0(0, new LookupTable[]{LookupTable.TYPE_B, LookupTable.TYPE_C}),
   SLOT_1(1, new LookupTable[]{LookupTable.TYPE_A, LookupTable.TYPE_B, LookupTable.TYPE_C}),
   SLOT_2(2, new LookupTable[]{LookupTable.TYPE_A, LookupTable.TYPE_D, LookupTable.TYPE_B}),
   SLOT_3(3, new LookupTable[]{LookupTable.TYPE_A}),
   /**
    * DEFAULT goes through the no-argument constructor, so its code is 4 and its flags set stays
    * empty.
    */
   DEFAULT,
   SLOT_5(5, new LookupTable[]{LookupTable.TYPE_A, LookupTable.TYPE_B}),
   SLOT_6(6, new LookupTable[]{LookupTable.TYPE_B}),
   SLOT_8(8, new LookupTable[]{LookupTable.TYPE_A, LookupTable.TYPE_B}),
   SLOT_9(9, new LookupTable[]{LookupTable.TYPE_A, LookupTable.TYPE_D}),
   SLOT_10(10, new LookupTable[]{LookupTable.TYPE_A}),
   SLOT_11(11, new LookupTable[]{LookupTable.TYPE_A}),
   SLOT_12(12, new LookupTable[]{LookupTable.TYPE_A, LookupTable.TYPE_B}),
   SLOT_13(13, new LookupTable[]{LookupTable.TYPE_A});

   public static String label;
   /**
    * A raw HashSet, so a type listed twice in a constructor array is stored once and the listed
    * order is not kept.
    */
   public final HashSet flags;
   /**
    * The code that getCode reports for this constant.
    */
   public final int index;


   /**
    * Copies each array element into a new set and keeps no reference to the array itself.
    */
   private LoadPhase(int index, LookupTable[] types) {
      this.flags = new HashSet();
      this.index = index;

      for(int i = 0; i < types.length; ++i) {
         this.flags.add(types[i]);
      }

   }

   private LoadPhase() {
      this.flags = new HashSet();
      this.index = 4;
   }

   /**
    * Each call first fetches whatever files are still null, so repeated calls download only what
    * earlier calls could not. It sets Client.loadState to 1 when a file is missing and to 2 when a
    * model is missing. The scene is rebuilt only when both checks pass.
    */
   public static final void loadRegions() {
      GameClient.loadingVisible = false;
      boolean complete = true;
      // Reset on every call, so the count covers only the files that failed in this pass.
      Client.failedCount = 0;

      // A slot of -1 means the region has no such file, and an entry that is already decoded is
      // not fetched again.
      for(int region = 0; region < RegionKey.tileData.length; ++region) {
         int fileId = MapFileIndex.slots[region];
         if(fileId != -1 && RegionKey.tileData[region] == null) {
            RegionKey.tileData[region] = MapZone.store.getFileDecoded(fileId, 0, (int[])null);
            // A null result means the file is not available yet, so the region counts as a failure
            // and blocks the build.
            if(RegionKey.tileData[region] == null) {
               ++Client.failedCount;
               complete = false;
            }
         }

         fileId = MapFileIndex.objectIds[region];
         if(fileId != -1 && MapEntry.region[region] == null) {
            MapEntry.region[region] = MapZone.store.getFileDecoded(fileId, 0, Constants.archiveKeys[region]);
            if(MapEntry.region[region] == null) {
               ++Client.failedCount;
               complete = false;
            }
         }
      }

      // Loading state 1 leaves every scene structure untouched; only the cached file arrays have
      // grown.
      if(!complete) {
         Client.loadState = 1;
      } else {
         // Counts objects, not models: an object whose models are not all ready adds one, however
         // many of its models are missing.
         Client.missingCount = 0;
         boolean allReady = true;

         // Check that the models of the objects placed in each landscape are cached.
         for(int region = 0; region < RegionKey.tileData.length; ++region) {
            byte[] data = MapEntry.region[region];
            if(data != null) {
               // The region id holds the region X above bit 8 and the region Y in the low 8 bits,
               // and each region is 64 tiles wide. For example, id 12850 gives 12850 >> 8 = 50 and
               // 12850 & 255 = 50, so baseX = 3200 - Constants.mapBaseX.
               int regionId = TileData.scratchBuffer[region];
               int baseX = (regionId >> 8) * 64 - Constants.mapBaseX;
               int baseY = (regionId & 255) * 64 - CacheFiles.mapBaseY;
               // In local test mode every region is checked as if it sat at scene tile 10, 10.
               if(Client.isLocalTest) {
                  baseX = 10;
                  baseY = 10;
               }

               PacketBuffer buffer = new PacketBuffer(data);
               boolean regionReady = true;
               int objectId = -1;

               int delta;
               // The object stream is a list of object-id deltas from -1, ended by a zero large
               // smart. Under each object is a list of position deltas, ended by a zero smart, and
               // each delta is followed by one attribute byte. A position packs the plane above
               // bit 12, local x in bits 6 to 11 and local y in bits 0 to 5, so position 4161 is
               // plane 1, x 1, y 1.
               while((delta = buffer.readLargeSmart()) != 0) {
                  objectId += delta;
                  // Only the first in-bounds placement of an object triggers the model check. Its
                  // later placements are still read so the buffer stays aligned for the next
                  // object.
                  boolean checked = false;
                  int position = 0;

                  while(true) {
                     if(!checked) {
                        int step = buffer.readSmartUnsigned();
                        if(step == 0) {
                           break;
                        }

                        // The stored step is one more than the gap, so a first step of 1 gives
                        // position 0.
                        position = step - 1 + position;
                        int type = buffer.readUnsignedByte() >> 2;
                        int x = (position >> 6 & 63) + baseX;
                        int y = (position & 63) + baseY;
                        // Tiles on the outer border, coordinate 0 or 103 and above, are never
                        // checked or placed.
                        if(x > 0 && y > 0 && x < 103 && y < 103) {
                           ObjectDefinition definition = MapZone2.loadDefinition(objectId);
                           if(type == 22) {
                              int stateTag = Client.stateTag;
                           }

                           boolean cached = true;
                           if(definition.modelIds != null) {
                              for(int i = 0; i < definition.modelIds.length; ++i) {
                                 // Masking with 0xFFFF reads each model id as an unsigned 16-bit
                                 // value. The AND keeps cached false once any model is not ready.
                                 cached &= ObjectDefinition.animArchive.isFileReady(definition.modelIds[i] & '\uffff', 0);
                              }
                           }

                           if(!cached) {
                              ++Client.missingCount;
                              regionReady = false;
                           }

                           checked = true;
                        }
                     } else {
                        // The object was already checked; skip its remaining placements.
                        if(buffer.readSmartUnsigned() == 0) {
                           break;
                        }

                        // The attribute byte must still be consumed, or the next smart would be
                        // read from the wrong offset.
                        buffer.readUnsignedByte();
                     }
                  }
               }

               // Regions without object data leave allReady unchanged, so an empty map passes this
               // check.
               allReady &= regionReady;
            }
         }

         if(!allReady) {
            // Loading state 2 means every file arrived but some object models are still missing.
            Client.loadState = 2;
         } else {
            // The 100% loading screen is shown only when the state is not already 0.
            if(Client.loadState != 0) {
               LoadingScreen.show("Loading - please wait.<br> (100%)", true);
            }

            MinimapDrawer.minimapSprite.clear();

            // Exactly four planes, 0 to 3, are handled here and in every plane loop below.
            for(int plane = 0; plane < 4; ++plane) {
               GameClient.collisionMaps[plane].reset();
            }

            for(int plane = 0; plane < 4; ++plane) {
               for(int x = 0; x < 104; ++x) {
                  for(int y = 0; y < 104; ++y) {
                     TileData2.tileSettings[plane][x][y] = 0;
                  }
               }
            }

            // Set to 99, above every plane index from 0 to 3 that this method uses.
            TileData2.lowestPlane = 99;
            TileLayers.underlayIds = new short[4][104][104];
            RegionLoader.tileOverlays = new short[4][104][104];
            CacheFiles.overlayShapes = new byte[4][104][104];
            CacheEntry.overlayRotations = new byte[4][104][104];
            CacheFileNames.levelFlags = new int[4][105][105];
            CacheFileNames.levelBytes = new byte[4][105][105];
            TileData2.tileLighting = new int[105][105];
            CacheFiles.hueBuffer = new int[104];
            TileData2.saturationBuffer = new int[104];
            CacheWriter.scratch = new int[104];
            ComponentData.sharedValues = new int[104];
            ComponentType.intBuffers = new int[104];
            int regionCount = RegionKey.tileData.length;
            WorldMapSectionType.clearAll();
            GameClient.loadingVisible = true;
            if(!Client.isLocalTest) {
               for(int region = 0; region < regionCount; ++region) {
                  int regionId = TileData.scratchBuffer[region];
                  int baseX = (regionId >> 8) * 64 - Constants.mapBaseX;
                  int baseY = (regionId & 255) * 64 - CacheFiles.mapBaseY;
                  byte[] data = RegionKey.tileData[region];
                  if(data != null) {
                     // For example, regionX 400 gives offsetX 3152. Each decodeTile call receives
                     // this offset added to the scene x, alongside the scene coordinates
                     // themselves.
                     int offsetX = CacheFiles.regionX * 8 - 48;
                     int offsetY = InputBuffer.scratchY * 8 - 48;
                     SessionData[] sessions = GameClient.collisionMaps;

                     // The constant -16777217 equals ~0x1000000, so the AND clears only bit 24 of
                     // each in-bounds collision cell on all four planes and leaves every other bit
                     // set as before.
                     for(int plane = 0; plane < 4; ++plane) {
                        for(int dx = 0; dx < 64; ++dx) {
                           for(int dy = 0; dy < 64; ++dy) {
                              int x = dx + baseX;
                              if(x > 0 && x < 103) {
                                 int y = dy + baseY;
                                 if(y > 0 && y < 103) {
                                    ((int[][])sessions[plane].data)[x][y] &= -16777217;
                                 }
                              }
                           }
                        }
                     }

                     PacketBuffer buffer = new PacketBuffer(data);

                     // decodeTile is called for all 4 × 64 × 64 = 16384 tiles in plane, x, y order
                     // on one shared buffer. Tiles outside the scene are not skipped.
                     for(int plane = 0; plane < 4; ++plane) {
                        for(int dx = 0; dx < 64; ++dx) {
                           for(int dy = 0; dy < 64; ++dy) {
                              int x = dx + baseX;
                              int y = dy + baseY;
                              SessionData.decodeTile(buffer, plane, x, y, offsetX + x, y + offsetY, 0);
                           }
                        }
                     }
                  }
               }

               // Regions that have no terrain file get their 64 by 64 block cleared, but only
               // while InputBuffer.scratchY is below 800.
               for(int region = 0; region < regionCount; ++region) {
                  int regionId = TileData.scratchBuffer[region];
                  int baseX = (regionId >> 8) * 64 - Constants.mapBaseX;
                  int baseY = (regionId & 255) * 64 - CacheFiles.mapBaseY;
                  if(RegionKey.tileData[region] == null && InputBuffer.scratchY < 800) {
                     DataType.clearTiles(baseX, baseY, 64, 64);
                  }
               }

               GameClient.loadingVisible = true;

               // The object pass reads the same stream format as the model check, but here it
               // places every in-bounds placement.
               for(int region = 0; region < regionCount; ++region) {
                  byte[] data = MapEntry.region[region];
                  if(data != null) {
                     int regionId = TileData.scratchBuffer[region];
                     int baseX = (regionId >> 8) * 64 - Constants.mapBaseX;
                     int baseY = (regionId & 255) * 64 - CacheFiles.mapBaseY;
                     SceneRenderer scene = MinimapDrawer.minimapSprite;
                     SessionData[] sessions = GameClient.collisionMaps;
                     PacketBuffer buffer = new PacketBuffer(data);
                     int objectId = -1;

                     int delta;
                     while((delta = buffer.readLargeSmart()) != 0) {
                        objectId += delta;
                        int position = 0;

                        int step;
                        while((step = buffer.readSmartUnsigned()) != 0) {
                           position += step - 1;
                           // The plane comes from bits 12 and up, and the attribute byte splits
                           // into type (upper six bits) and rotation (low two bits).
                           int plane = position >> 12;
                           int attributes = buffer.readUnsignedByte();
                           int type = attributes >> 2;
                           int rotation = attributes & 3;
                           int x = (position >> 6 & 63) + baseX;
                           int y = (position & 63) + baseY;
                           if(x > 0 && y > 0 && x < 103 && y < 103) {
                              int collisionPlane = plane;
                              // When bit 2 of the plane-1 setting is set at this tile, collision
                              // goes one plane lower. For a plane-0 object that gives -1, so
                              // session stays null.
                              if((TileData2.tileSettings[1][x][y] & 2) == 2) {
                                 collisionPlane = plane - 1;
                              }

                              SessionData session = null;
                              if(collisionPlane >= 0) {
                                 session = sessions[collisionPlane];
                              }

                              RegionLoader.placeObject(plane, x, y, objectId, rotation, type, scene, session);
                           }
                        }
                     }
                  }
               }
            }

            // The local test grid is 4 planes of 13 × 13 chunks, each chunk 8 tiles, which covers
            // the 104-tile scene.
            if(Client.isLocalTest) {
               for(int plane = 0; plane < 4; ++plane) {
                  for(int chunkX = 0; chunkX < 13; ++chunkX) {
                     for(int chunkY = 0; chunkY < 13; ++chunkY) {
                        int chunk = Client.presetGrid[plane][chunkX][chunkY];
                        boolean loaded = false;
                        if(chunk != -1) {
                           int sourcePlane = chunk >> 24 & 3;
                           int rotation = chunk >> 1 & 3;
                           int packedX = chunk >> 14;
                           int sourceX = packedX & 1023;
                           int packedY = chunk >> 3;
                           int sourceY = packedY & 2047;
                           int regionId = sourceY / 8 + (sourceX / 8 << 8);

                           // The search is linear, and the first region with this id whose terrain
                           // is loaded is used.
                           for(int region = 0; region < TileData.scratchBuffer.length; ++region) {
                              if(TileData.scratchBuffer[region] == regionId) {
                                 byte[] data = RegionKey.tileData[region];
                                 if(data != null) {
                                    int deltaX = (sourceX - chunkX) * 8;
                                    int deltaY = (sourceY - chunkY) * 8;
                                    int tileX = chunkX * 8;
                                    int tileY = chunkY * 8;
                                    int offsetX = (packedX & 7) * 8;
                                    int offsetY = (packedY & 7) * 8;
                                    SessionData[] sessions = GameClient.collisionMaps;

                                    // Clears bit 24 only on the 8 × 8 destination cells of the
                                    // target plane, not the whole region as the normal path does.
                                    for(int dx = 0; dx < 8; ++dx) {
                                       for(int dy = 0; dy < 8; ++dy) {
                                          int x = dx + tileX;
                                          if(x > 0 && x < 103) {
                                             int y = tileY + dy;
                                             if(y > 0 && y < 103) {
                                                ((int[][])sessions[plane].data)[x][y] &= -16777217;
                                             }
                                          }
                                       }
                                    }

                                    PacketBuffer buffer = new PacketBuffer(data);

                                    // The whole 4 × 64 × 64 region buffer is walked in order. Only
                                    // the tiles of the source chunk on the source plane are
                                    // decoded into the scene. Every other tile is passed with
                                    // plane 0 and position -1, -1.
                                    for(int level = 0; level < 4; ++level) {
                                       for(int localX = 0; localX < 64; ++localX) {
                                          for(int localY = 0; localY < 64; ++localY) {
                                             if(level == sourcePlane && localX >= offsetX && localX < offsetX + 8 && localY >= offsetY && localY < offsetY + 8) {
                                                int cx = localX & 7;
                                                int cy = localY & 7;
                                                int rotatedX;
                                                // The chunk is rotated by a quarter turn per
                                                // rotation step. Rotation 1 maps (cx, cy) to (cy, 7
                                                // - cx), so tile (0, 2) lands at (2, 7), and
                                                // rotation 2 maps it to (7, 5).
                                                if(rotation == 0) {
                                                   rotatedX = cx;
                                                } else if(rotation == 1) {
                                                   rotatedX = cy;
                                                } else if(rotation == 2) {
                                                   rotatedX = 7 - cx;
                                                } else {
                                                   rotatedX = 7 - cy;
                                                }

                                                int rotatedY;
                                                if(rotation == 0) {
                                                   rotatedY = cy;
                                                } else if(rotation == 1) {
                                                   rotatedY = 7 - cx;
                                                } else if(rotation == 2) {
                                                   rotatedY = 7 - cy;
                                                } else {
                                                   rotatedY = cx;
                                                }

                                                SessionData.decodeTile(buffer, plane, tileX + rotatedX, rotatedY + tileY, cx + deltaX + tileX, tileY + cy + deltaY, rotation);
                                             } else {
                                                SessionData.decodeTile(buffer, 0, -1, -1, 0, 0, 0);
                                             }
                                          }
                                       }
                                    }

                                    // Stops the region search after the first match, so a
                                    // duplicate id later in the list is never used.
                                    loaded = true;
                                    break;
                                 }
                              }
                           }
                        }

                        // A chunk with no source, or whose source region has no terrain, is
                        // zeroed. Its left column and bottom row, from offset 1 to 7, then copy
                        // the heights of the neighbouring tiles outside the chunk.
                        if(!loaded) {
                           // Fill the missing chunk from its already built neighbours.
                           int tileX = chunkX * 8;
                           int tileY = chunkY * 8;

                           for(int dx = 0; dx < 8; ++dx) {
                              for(int dy = 0; dy < 8; ++dy) {
                                 TileData2.tileHeights[plane][dx + tileX][dy + tileY] = 0;
                              }
                           }

                           if(tileX > 0) {
                              for(int d = 1; d < 8; ++d) {
                                 TileData2.tileHeights[plane][tileX][d + tileY] = TileData2.tileHeights[plane][tileX - 1][d + tileY];
                              }
                           }

                           if(tileY > 0) {
                              for(int d = 1; d < 8; ++d) {
                                 TileData2.tileHeights[plane][d + tileX][tileY] = TileData2.tileHeights[plane][d + tileX][tileY - 1];
                              }
                           }

                           // The corner tile takes the left neighbour first, then the one below,
                           // then the diagonal, and only a non-zero height is copied.
                           if(tileX > 0 && TileData2.tileHeights[plane][tileX - 1][tileY] != 0) {
                              TileData2.tileHeights[plane][tileX][tileY] = TileData2.tileHeights[plane][tileX - 1][tileY];
                           } else if(tileY > 0 && TileData2.tileHeights[plane][tileX][tileY - 1] != 0) {
                              TileData2.tileHeights[plane][tileX][tileY] = TileData2.tileHeights[plane][tileX][tileY - 1];
                           } else if(tileX > 0 && tileY > 0 && TileData2.tileHeights[plane][tileX - 1][tileY - 1] != 0) {
                              TileData2.tileHeights[plane][tileX][tileY] = TileData2.tileHeights[plane][tileX - 1][tileY - 1];
                           }
                        }
                     }
                  }
               }

               // Only plane 0 is consulted: a chunk marked -1 there is cleared, whatever the other
               // planes hold.
               for(int chunkX = 0; chunkX < 13; ++chunkX) {
                  for(int chunkY = 0; chunkY < 13; ++chunkY) {
                     if(Client.presetGrid[0][chunkX][chunkY] == -1) {
                        DataType.clearTiles(chunkX * 8, chunkY * 8, 8, 8);
                     }
                  }
               }

               GameClient.loadingVisible = true;

               // Objects are taken from the same source chunk and plane as the terrain and then
               // rotated into the destination chunk.
               for(int plane = 0; plane < 4; ++plane) {
                  for(int chunkX = 0; chunkX < 13; ++chunkX) {
                     for(int chunkY = 0; chunkY < 13; ++chunkY) {
                        int chunk = Client.presetGrid[plane][chunkX][chunkY];
                        if(chunk != -1) {
                           int sourcePlane = chunk >> 24 & 3;
                           int rotation = chunk >> 1 & 3;
                           int packedX = chunk >> 14;
                           int packedY = chunk >> 3;
                           int regionId = (packedY & 2047) / 8 + ((packedX & 1023) / 8 << 8);

                           for(int region = 0; region < TileData.scratchBuffer.length; ++region) {
                              if(TileData.scratchBuffer[region] == regionId) {
                                 byte[] data = MapEntry.region[region];
                                 if(data != null) {
                                    int tileX = chunkX * 8;
                                    int tileY = chunkY * 8;
                                    int offsetX = (packedX & 7) * 8;
                                    int offsetY = (packedY & 7) * 8;
                                    SceneRenderer scene = MinimapDrawer.minimapSprite;
                                    SessionData[] sessions = GameClient.collisionMaps;
                                    PacketBuffer buffer = new PacketBuffer(data);
                                    int objectId = -1;

                                    int delta;
                                    while((delta = buffer.readLargeSmart()) != 0) {
                                       objectId += delta;
                                       int position = 0;

                                       int step;
                                       while((step = buffer.readSmartUnsigned()) != 0) {
                                          position = step - 1 + position;
                                          int localY = position & 63;
                                          int shifted = position >> 6;
                                          int localX = shifted & 63;
                                          int attributes = buffer.readUnsignedByte();
                                          int type = attributes >> 2;
                                          int objectRotation = attributes & 3;
                                          // Placements outside the source plane or outside the
                                          // source chunk's 8 × 8 area are read but ignored.
                                          if(position >> 12 == sourcePlane && localX >= offsetX && localX < offsetX + 8 && localY >= offsetY && localY < offsetY + 8) {
                                             ObjectDefinition definition = MapZone2.loadDefinition(objectId);
                                             int cx = shifted & 7;
                                             int cy = position & 7;
                                             int sizeX = definition.sizeX;
                                             int sizeY = definition.sizeY;
                                             // The low bit of the object's own rotation swaps the
                                             // footprint for rotations 1 and 3. For example, a 2 ×
                                             // 1 object becomes 1 × 2.
                                             int odd = attributes & 1;
                                             int rotatedSizeY;
                                             int rotatedSizeX;
                                             if(odd == 1) {
                                                rotatedSizeY = sizeX;
                                                rotatedSizeX = sizeY;
                                             } else {
                                                rotatedSizeX = sizeX;
                                                rotatedSizeY = sizeY;
                                             }

                                             // For rotations 2 and 3 the footprint is subtracted
                                             // so that the far corner of the object, not its
                                             // origin, follows the flipped tile. With rotation 2,
                                             // cx 0 and a footprint 2 wide, rotatedX = 7 - 0 - 1 =
                                             // 6.
                                             int rotatedX;
                                             if(rotation == 0) {
                                                rotatedX = cx;
                                             } else if(rotation == 1) {
                                                rotatedX = cy;
                                             } else if(rotation == 2) {
                                                --rotatedSizeX;
                                                rotatedX = 7 - cx - rotatedSizeX;
                                             } else {
                                                --rotatedSizeY;
                                                rotatedX = 7 - cy - rotatedSizeY;
                                             }

                                             int x = rotatedX + tileX;
                                             // Swapping back leaves sizeX and sizeY equal to the
                                             // rotated footprint again, before the decrements
                                             // above, for use in the Y calculation.
                                             if(odd == 1) {
                                                int swap = sizeY;
                                                sizeY = sizeX;
                                                sizeX = swap;
                                             }

                                             // Starting from cx covers rotation 3, the only case
                                             // that no branch below assigns.
                                             int rotatedY = cx;
                                             if(rotation == 0) {
                                                rotatedY = cy;
                                             } else if(rotation == 1) {
                                                rotatedY = 7 - cx - (sizeX - 1);
                                             } else if(rotation == 2) {
                                                --sizeY;
                                                rotatedY = 7 - cy - sizeY;
                                             }

                                             int y = rotatedY + tileY;
                                             if(x > 0 && y > 0 && x < 103 && y < 103) {
                                                int collisionPlane = plane;
                                                if((TileData2.tileSettings[1][x][y] & 2) == 2) {
                                                   collisionPlane = plane - 1;
                                                }

                                                SessionData session = null;
                                                if(collisionPlane >= 0) {
                                                   session = sessions[collisionPlane];
                                                }

                                                // Addition binds tighter than &, so the chunk
                                                // rotation and the object rotation wrap modulo 4.
                                                // For example, 3 + 2 = 5, and 5 & 3 = 1.
                                                RegionLoader.placeObject(plane, x, y, objectId, objectRotation + rotation & 3, type, scene, session);
                                             }
                                          }
                                       }
                                    }

                                    break;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }

            GameClient.loadingVisible = true;
            // Runs after both placement paths have filled the scene and the collision maps.
            ObjectSpawn.buildScene(MinimapDrawer.minimapSprite, GameClient.collisionMaps);
            GameClient.loadingVisible = true;
            SceneRenderer worldMap = MinimapDrawer.minimapSprite;

            // Every plane-0 scene tile that is still empty gets a new Character at its own x, y.
            for(int x = 0; x < 104; ++x) {
               for(int y = 0; y < 104; ++y) {
                  Character[] column = worldMap.tiles[0][x];
                  if(column[y] == null) {
                     column[y] = new Character(0, x, y);
                  }
               }
            }

            // updateTile is called once for each of the 104 × 104 tiles.
            for(int x = 0; x < 104; ++x) {
               for(int y = 0; y < 104; ++y) {
                  ConfigDefinition2.updateTile(x, y);
               }
            }

            // Queued requests with valueC -1 have valueB reset to 0 and are pushed back through
            // RequestScheduler.push. All other requests are processed at once.
            for(LinkNode node = GameClient.requestQueue.previousNode(); node != null; node = GameClient.requestQueue.nextNode()) {
               RequestScheduler request = (RequestScheduler)node;
               if(request.valueC == -1) {
                  request.valueB = 0;
                  RequestScheduler.push(request);
               } else {
                  request.process();
               }
            }

            // The minimap image of the player's plane is drawn from the finished scene.
            MinimapBuilder.build(SceneState.seed);
            // Clears the cache once the minimap has been built.
            ObjectDefinition.npcModelCache.clear();
            // Has no effect beyond throwing NullPointerException when sharedSlot is null.
            GlyphRun.sharedSlot.getClass();
            ComponentType root = ComponentType.rootComponent;
            ModeController controller = Client.modeController;
            // The message is built for the root component with the controller's cipher. A fixed
            // 32-bit big-endian value is written to it before it is queued.
            Envelope envelope = MessageFactory.create(root, controller.cipher);
            envelope.buffer.writeIntBigEndian(1057001181);
            controller.enqueue(envelope);
            // With regionX 400, minX = 394 / 8 = 49 and maxX = 406 / 8 = 50. The loops then run
            // from 48 to 51, and only the ring outside 49 to 50 is touched. For each cell in that
            // ring, files named "m" and "l" followed by x_y are moved to the front of the store.
            if(!Client.isLocalTest) {
               int centerX = CacheFiles.regionX;
               int minX = (centerX - 6) / 8;
               int maxX = (centerX + 6) / 8;
               int centerY = InputBuffer.scratchY;
               int minY = (centerY - 6) / 8;
               int maxY = (centerY + 6) / 8;

               for(int regionX = minX - 1; regionX <= maxX + 1; ++regionX) {
                  for(int regionY = minY - 1; regionY <= maxY + 1; ++regionY) {
                     if(regionX < minX || regionX > maxX || regionY < minY || regionY > maxY) {
                        MapZone.store.moveToFront("m" + regionX + "_" + regionY);
                        MapZone.store.moveToFront("l" + regionX + "_" + regionY);
                     }
                  }
               }
            }

            // Game state 30 is set only on this fully built path, never when a load check fails.
            MapZone2.setGameState(30);
            TileLayers.underlayIds = (short[][][])null;
            RegionLoader.tileOverlays = (short[][][])null;
            CacheFiles.overlayShapes = (byte[][][])null;
            CacheEntry.overlayRotations = (byte[][][])null;
            CacheFileNames.levelFlags = (int[][][])null;
            CacheFileNames.levelBytes = (byte[][][])null;
            TileData2.tileLighting = (int[][])null;
            CacheFiles.hueBuffer = null;
            TileData2.saturationBuffer = null;
            CacheWriter.scratch = null;
            ComponentData.sharedValues = null;
            ComponentType.intBuffers = null;
            // A second message, for the overlay component, is queued with nothing written to its
            // buffer here.
            ComponentType overlay = ComponentType.overlayComponent;
            ModeController modeController = Client.modeController;
            modeController.enqueue(MessageFactory.create(overlay, modeController.cipher));
            MapRegion2.reset();
         }
      }
   }

   @Override
   public final int getCode() {
      return this.index;
   }
}
