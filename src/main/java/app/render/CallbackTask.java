/*
 * Decodes one server message per handlePacket call. The DataType picks a branch, and each branch
 * reads its fields in a fixed order from GameClient.controller.outBuffer. Most branches turn a
 * packed location byte plus CharClassTable.current.baseX and ViewHelper.offset into a local tile,
 * check it lies on the grid, and then edit shared GameClient state such as locationGrid,
 * projectiles, the hit arrays, graphicsObjects or scene layers. dispatchLayer runs a handler for
 * each component of a loaded interface group that has a pixelCache. Instances pair a SpriteFrame
 * with a kind so dispatchPending can queue that frame's callback onto GameClient.eventQueue.
 */
package app.render;

import app.ui.ViewHelper;

public final class CallbackTask {
   public static ModelSprite sharedHolder;
   public static int pendingCount;
   /**
    * Chooses the callback array in dispatchPending: 0 takes binding.slotsA, and any other value
    * takes binding.slotsB.
    */
   public final int kind;
   /**
    * Frame whose binding supplies the callback; when it is null, dispatchPending queues nothing.
    */
   public final SpriteFrame owner;

   public CallbackTask(SpriteFrame o, int i) {
      this.kind = i;
      this.owner = o;
   }

   /**
    * Reads from the buffer's current position, so the buffer must already sit at this message's
    * payload. Each branch must keep its read order, because every read advances the shared
    * position. SceneState.seed serves as the plane index in every grid, height and tile lookup
    * below.
    */
   public static final void handlePacket(DataType type) {
      ByteReader buf = GameClient.controller.outBuffer;
      int localX;
      int localY;
      int data;
      int val;
      int type2;
      int rotation;
      if (DataType.LOC_ADD_A == type) {
         int id = buf.readUnsignedShortLE();
         data = buf.readUnsignedByteNegated();
         // The location byte packs x in bits 4 to 6 and y in bits 0 to 2, each added to its base:
         // 0x35 gives x = 3 + baseX and y = 5 + offset.
         localX = (data >> 4 & 7) + CharClassTable.current.baseX;
         localY = (data & 7) + ViewHelper.offset;
         int data2 = buf.readUnsignedByteNegated();
         val = buf.readUnsignedByteNegated();
         // The shape byte keeps the shape in its upper six bits and the rotation in the low two:
         // 41 gives shape 10 and rotation 1. rotationTable then turns the shape into the layer
         // passed to addLocation.
         type2 = val >> 2;
         rotation = val & 3;
         val = GameClient.rotationTable[type2];
         // Tiles outside the 104 by 104 local grid change nothing, though all their fields have
         // already been read.
         if(localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
            ObjectEntry.addLocation(SceneState.seed, localX, localY, val, id, type2, rotation, data2, 0, -1);
         }

      } else if(DataType.LOC_ADD_B == type) {
         data = buf.readUnsignedByte();
         localX = (data >> 4 & 7) + CharClassTable.current.baseX;
         localY = (data & 7) + ViewHelper.offset;
         int objectUid = buf.readUnsignedByteA();
         val = buf.readUnsignedShortB();
         // These values are read and dropped; each read still advances the buffer so the whole
         // packet is consumed.
         buf.readUnsignedShortA();
         buf.readUnsignedByteC();
         // This int becomes the entry's state, which LOC_CHANGE_A and LOC_REMOVE later match
         // together with the key.
         int rotationX = buf.readInt();
         buf.readUnsignedByteNegated();
         buf.readUnsignedShortA();
         if(localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
            ObjectEntry obj = new ObjectEntry();
            obj.key = val;
            obj.state = rotationX;
            obj.extra = objectUid;
            LinkedQueue[][][] grid = GameClient.locationGrid;
            LinkedQueue[] column = grid[SceneState.seed][localX];
            // Cells start null and get a queue only when their first entry arrives; LOC_REMOVE
            // sets a cell back to null once it is emptied.
            if (column[localY] == null) {
               column[localY] = new LinkedQueue();
            }

            grid[SceneState.seed][localX][localY].addLast(obj);
            // Refreshes the tile once the queue holds the new entry.
            ConfigDefinition2.updateTile(localX, localY);
         }

      } else {
         // HIT_MARK is tested on its own rather than inside the else-if chain, so the LOC_CHANGE_A
         // test and the chain below it still run afterwards.
         if (DataType.HIT_MARK == type) {
            int packed = buf.readUnsignedByte();
            // The high nibble is the radius less one and the low three bits are the hit type:
            // packed 0x23 gives offset 2 and type 3.
            int offset = packed >> 4 & 15;
            int hitType = packed & 7;
            int delay = buf.readUnsignedByteNegated();
            int hitValue = buf.readUnsignedShortA();
            int location = buf.readUnsignedByteNegated();
            int originX = (location >> 4 & 7) + CharClassTable.current.baseX;
            int originY = (location & 7) + ViewHelper.offset;
            if (originX >= 0 && originY >= 0 && originX < 104 && originY < 104) {
               int range = offset + 1;
               Actor player = SessionData.viewState;
               // Records the hit only when all of these hold. The player's position from
               // scriptIntStack[0] and scriptIntSlots[0] must lie within range tiles of the origin
               // on both axes, effect volume must be non-zero, hitType above zero and fewer than
               // 50 hits queued. With originX 40 and offset 2, any x from 37 to 43 passes.
               if (player.scriptIntStack[0] >= originX - range
                     && player.scriptIntStack[0] <= originX + range
                     && player.scriptIntSlots[0] >= originY - range
                     && player.scriptIntSlots[0] <= originY + range
                     && TileView.preferences.effectVolume != 0
                     && hitType > 0
                     && GameClient.hitCount < 50) {
                  // All five parallel arrays share the slot hitCount, so they are filled before
                  // the count is bumped.
                  GameClient.hitValues[GameClient.hitCount] = hitValue;
                  GameClient.hitTypes[GameClient.hitCount] = hitType;
                  GameClient.hitDelays[GameClient.hitCount] = delay;
                  GameClient.hitTargets[GameClient.hitCount] = null;
                  // Packs x above bit 16, y into bits 8 to 15 and the offset into the low byte: x
                  // 50, y 60, offset 2 give 3292162.
                  GameClient.hitPositions[GameClient.hitCount] = offset + (originY << 8) + (originX << 16);
                  ++GameClient.hitCount;
               }
            }
         }

         // Finds the first entry on the tile whose key equals the low 15 bits of id and whose
         // state equals the int read first, then replaces its state. When nothing matches, no
         // entry changes, but the tile is still refreshed.
         if (DataType.LOC_CHANGE_A == type) {
            int id = buf.readUnsignedShortLE();
            data = buf.readIntLittleEndian();
            val = buf.readUnsignedByteNegated();
            localX = (val >> 4 & 7) + CharClassTable.current.baseX;
            localY = (val & 7) + ViewHelper.offset;
            int newState = buf.readInt();
            if (localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
               LinkedQueue locations = GameClient.locationGrid[SceneState.seed][localX][localY];
               if (locations != null) {
                  // The walk opens with previousNode and steps with nextNode until it yields null;
                  // every tile search in this method walks a queue this way.
                  for (ObjectEntry existingState = (ObjectEntry) locations.previousNode();
                        existingState != null;
                        existingState = (ObjectEntry) locations.nextNode()
                        ) {
                     // Masking with 32767 keeps the low 15 bits, so id 32778 matches key 10.
                     if ((id & 32767) == existingState.key && data == existingState.state) {
                        existingState.state = newState;
                        break;
                     }
                  }

                  ConfigDefinition2.updateTile(localX, localY);
               }
            }

         } else if (DataType.PROJ_SPAWN_A == type) {
            // Spawn fields arrive in a different order in each of the three spawn branches. Height
            // bytes are scaled by 4, so a byte of 10 becomes 40.
            int arc = buf.readUnsignedByteC();
            byte targetY = buf.readSignedByteA();
            int endCycle = buf.readUnsignedShortA();
            int spread = buf.readUnsignedByteNegated();
            int endHeight = buf.readUnsignedByteNegated() * 4;
            val = buf.readUnsignedByte();
            localX = (val >> 4 & 7) + CharClassTable.current.baseX;
            localY = (val & 7) + ViewHelper.offset;
            int projectileId = buf.readUnsignedShortLE();
            int medium = buf.readMediumOrderA();
            // signed 24-bit value read straight from the payload
            int pos = buf.position;
            // The position moves past the three bytes before they are read through the saved index
            // pos.
            buf.position = pos + 3;
            byte[] payload = buf.buffer;
            // Bytes combine least significant first: 0x10, 0x20, 0x30 give 0x302010.
            int raw = (payload[pos] & 0xff) + ((payload[pos + 1] & 0xff) << 8) + ((payload[pos + 2] & 0xff) << 16);
            // Sign-extends 24 bits: raw 0xFFFFFE (16777214) becomes -2, while values up to 8388607
            // are kept as they are.
            int signedValue = raw > 8388607 ? raw - 16777216 : raw;
            byte targetX = buf.readSignedByte();
            int startHeight = buf.readUnsignedByteNegated() * 4;
            int startCycle = buf.readUnsignedShortLE();
            // The destination is the source tile plus the signed offsets, so source 50 with offset
            // -3 ends at 47.
            int endX = targetX + localX;
            int endZ = targetY + localY;
            // Both ends must lie on the grid, and id 65535 is skipped.
            if(localX >= 0 && localY >= 0 && localX < 104 && localY < 104 && endX >= 0 && endZ >= 0 && endX < 104 && endZ < 104 && projectileId != '\uffff') {
               // Converts tiles to fine coordinates at the tile centre, 128 units per tile: tile
               // 10 becomes 1344.
               localX = localX * 128 + 64;
               localY = localY * 128 + 64;
               endX = endX * 128 + 64;
               endZ = endZ * 128 + 64;
               // Cycles from the packet are relative and are shifted by the current cycle.
               Projectile projectile = new Projectile(projectileId, SceneState.seed, localX, localY, ViewHelper.sampleLightmap(localX, localY, SceneState.seed) - startHeight, startCycle + GameClient.cycle, endCycle + GameClient.cycle, arc, spread, medium, signedValue, endHeight);
               // The destination uses the same shifted start cycle and the ground height sampled
               // at the target minus endHeight, just as the start used startHeight.
               projectile.setDestination(endX, endZ, ViewHelper.sampleLightmap(endX, endZ, SceneState.seed) - endHeight, startCycle + GameClient.cycle);
               GameClient.projectiles.addLast(projectile);
            }

         } else if (DataType.LOC_CHANGE_B == type) {
            // Sets extra on the first entry whose key matches the low 15 bits of val. Unlike
            // LOC_CHANGE_A, it does not refresh the tile afterwards.
            data = buf.readUnsignedByteA();
            localX = (data >> 4 & 7) + CharClassTable.current.baseX;
            localY = (data & 7) + ViewHelper.offset;
            val = buf.readUnsignedShortLE();
            type2 = buf.readUnsignedByteA();
            if(localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
               LinkedQueue locations = GameClient.locationGrid[SceneState.seed][localX][localY];
               if (locations != null) {
                  for (ObjectEntry obj = (ObjectEntry) locations.previousNode(); obj != null; obj = (ObjectEntry) locations.nextNode()) {
                     if ((val & 32767) == obj.key) {
                        obj.extra = type2;
                        break;
                     }
                  }
               }
            }

         } else {
            // Like HIT_MARK, this test stands outside the else-if chain, so the LOC_REMOVE_SIMPLE
            // chain below is still evaluated.
            if (DataType.ANIM_OBJECT == type) {
               byte maxX = buf.readSignedByteA();
               byte minY = buf.readSignedByteA();
               byte minX = buf.readSignedByte();
               int animEnd = buf.readUnsignedShortB();
               byte maxY = buf.readNegatedByte();
               int location = buf.readUnsignedByteC();
               int localXx = (location >> 4 & 7) + CharClassTable.current.baseX;
               int localZ = (location & 7) + ViewHelper.offset;
               int objectId = buf.readUnsignedShortA();
               int animStart = buf.readUnsignedShortB();
               int animType = buf.readUnsignedByteA();
               int shape = animType >> 2;
               int orientation = animType & 3;
               int layer = GameClient.rotationTable[shape];
               int actorIndex = buf.readUnsignedShortB();
               Actor actor;
               // The local player is held in SessionData.viewState, not in the actors array. A
               // null slot leaves everything unchanged after all fields have been read.
               if (actorIndex == GameClient.localPlayerIndex) {
                  actor = SessionData.viewState;
               } else {
                  actor = GameClient.actors[actorIndex];
               }

               if (actor != null) {
                  ObjectDefinition objectDef = MapZone2.loadDefinition(objectId);
                  int sizeX;
                  int sizeY;
                  // Orientations 1 and 3 swap the definition's sizes, so a 1 by 3 object covers 3
                  // by 1 tiles.
                  if (orientation != 1 && orientation != 3) {
                     sizeX = objectDef.sizeX;
                     sizeY = objectDef.sizeY;
                  } else {
                     sizeX = objectDef.sizeY;
                     sizeY = objectDef.sizeX;
                  }

                  // Picks the corner tiles around the footprint's centre. For size 3, sizeX >> 1
                  // is 1 and (sizeX + 1) >> 1 is 2; for size 1 they are 0 and 1.
                  int westX = localXx + (sizeX >> 1);
                  int eastX = localXx + (sizeX + 1 >> 1);
                  int southZ = localZ + (sizeY >> 1);
                  int northZ = localZ + (sizeY + 1 >> 1);
                  int[][] heights = TileData2.tileHeights[SceneState.seed];
                  // Addition binds tighter than the shift, so the four corner heights are summed
                  // and then divided by four: 100, 104, 96 and 100 give 100.
                  int height =
                        heights[eastX][northZ]
                              + heights[westX][northZ]
                              + heights[westX][southZ]
                              + heights[eastX][southZ] >> 2;
                  // The footprint's centre in fine units: tile 10 with size 3 gives 1280 + 192 =
                  // 1472.
                  int localXxx = (localXx << 7) + (sizeX << 6);
                  int localZx = (localZ << 7) + (sizeY << 6);
                  AnimatedModel loc = objectDef.getAnimatedModel(shape, orientation, heights, localXxx, height, localZx);
                  // The location is placed and the actor changed only when the definition yields a
                  // model.
                  if (loc != null) {
                     // Adds an entry with id -1 on the shape's layer, passing the packet's start
                     // and end values plus one.
                     ObjectEntry.addLocation(SceneState.seed, localXx, localZ, layer, -1, 0, 0, 31, animStart + 1, animEnd + 1);
                     // Frames become absolute cycles by adding the current cycle, the same shift
                     // that projectile cycles get.
                     actor.firstFrame = animStart + GameClient.cycle;
                     actor.lastFrame = animEnd + GameClient.cycle;
                     actor.overlayModel = loc;
                     // tempX and tempZ hold the same centre as localXxx and localZx, computed with
                     // the factors in the other order.
                     actor.tempX = sizeX * 64 + localXx * 128;
                     actor.tempZ = sizeY * 64 + localZ * 128;
                     actor.tempY = height;
                     // The swaps leave minX <= maxX and minY <= maxY before the bounds are offset
                     // by the tile; equal Y values are swapped with no effect.
                     if (minX > maxX) {
                        byte swap = minX;
                        minX = maxX;
                        maxX = swap;
                     }

                     if (maxY <= minY) {
                        byte swap = maxY;
                        maxY = minY;
                        minY = swap;
                     }

                     // Stores the sorted x bounds offset by localXx and the y bounds offset by
                     // localZ in the fields named here.
                     actor.overlayWidth = minX + localXx;
                     actor.lastY = maxX + localXx;
                     actor.lastX = localZ + minY;
                     actor.animationId = localZ + maxY;
                  }
               }
            }

            // Adds an entry with id -1 on the shape's layer, using the same shape byte layout as
            // LOC_ADD_A.
            if (DataType.LOC_REMOVE_SIMPLE == type) {
               data = buf.readUnsignedByteA();
               localX = (data >> 4 & 7) + CharClassTable.current.baseX;
               localY = (data & 7) + ViewHelper.offset;
               val = buf.readUnsignedByteA();
               type2 = val >> 2;
               rotation = val & 3;
               val = GameClient.rotationTable[type2];
               if(localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
                  ObjectEntry.addLocation(SceneState.seed, localX, localY, val, -1, type2, rotation, 31, 0, -1);
               }

            } else if (DataType.PROJ_SPAWN_B == type) {
               // Builds a projectile the way PROJ_SPAWN_A does, but with its own field order and
               // read encodings.
               int endCycle = buf.readUnsignedShortLE();
               data = buf.readUnsignedByte();
               localX = (data >> 4 & 7) + CharClassTable.current.baseX;
               localY = (data & 7) + ViewHelper.offset;
               int spread = buf.readUnsignedShort();
               int startHeight = buf.readUnsignedByteA() * 4;
               byte targetY = buf.readByteC();
               int arc = buf.readUnsignedByteC();
               int endHeight = buf.readUnsignedByteC() * 4;
               int projectileId = buf.readUnsignedShortB();
               int medium = buf.readMediumOrderA();
               int startCycle = buf.readUnsignedShortLE();
               // signed 24-bit value read straight from the payload
               int pos = buf.position;
               buf.position = pos + 3;
               byte[] payload = buf.buffer;
               // The byte order here differs from PROJ_SPAWN_A: the first byte is the high one,
               // the third the middle and the second the low, so 0x10, 0x20, 0x30 give 0x103020.
               int raw = ((payload[pos + 2] & 0xff) << 8) + ((payload[pos] & 0xff) << 16) + (payload[pos + 1] & 0xff);
               int signedValue = raw > 8388607 ? raw - 16777216 : raw;
               // The x offset follows the 24-bit value, so this read must stay after the manual
               // position bump.
               int endX = buf.readSignedByteA() + localX;
               int endZx = targetY + localY;
               if(localX >= 0 && localY >= 0 && localX < 104 && localY < 104 && endX >= 0 && endZx >= 0 && endX < 104 && endZx < 104 && projectileId != '\uffff') {
                  localX = localX * 128 + 64;
                  localY = localY * 128 + 64;
                  endX = endX * 128 + 64;
                  endZx = endZx * 128 + 64;
                  Projectile projectile = new Projectile(projectileId, SceneState.seed, localX, localY, ViewHelper.sampleLightmap(localX, localY, SceneState.seed) - startHeight, startCycle + GameClient.cycle, endCycle + GameClient.cycle, arc, spread, medium, signedValue, endHeight);
                  projectile.setDestination(endX, endZx, ViewHelper.sampleLightmap(endX, endZx, SceneState.seed) - endHeight, startCycle + GameClient.cycle);
                  GameClient.projectiles.addLast(projectile);
               }

            } else if (DataType.PROJ_SPAWN_C == type) {
               // This packet has no 24-bit value, so its Projectile constructor call takes one
               // argument fewer than in the other two spawn branches.
               int medium = buf.readMediumOrderA();
               int endCycle = buf.readUnsignedShortB();
               int spread = buf.readUnsignedByte();
               // rotation is reused here to hold the packed location byte.
               rotation = buf.readUnsignedByteA();
               localX = (rotation >> 4 & 7) + CharClassTable.current.baseX;
               localY = (rotation & 7) + ViewHelper.offset;
               int startHeight = buf.readUnsignedByte() * 4;
               int startCycle = buf.readUnsignedShort();
               int projectileId = buf.readUnsignedShortLE();
               byte targetX = buf.readSignedByteA();
               byte targetY = buf.readSignedByte();
               int arc = buf.readUnsignedByteNegated();
               int endHeight = buf.readUnsignedByteA() * 4;
               int endX = targetX + localX;
               int endZ = targetY + localY;
               if(localX >= 0 && localY >= 0 && localX < 104 && localY < 104 && endX >= 0 && endZ >= 0 && endX < 104 && endZ < 104 && projectileId != '\uffff') {
                  localX = localX * 128 + 64;
                  localY = localY * 128 + 64;
                  endX = endX * 128 + 64;
                  endZ = endZ * 128 + 64;
                  Projectile projectile = new Projectile(projectileId, SceneState.seed, localX, localY, ViewHelper.sampleLightmap(localX, localY, SceneState.seed) - startHeight, startCycle + GameClient.cycle, endCycle + GameClient.cycle, arc, spread, medium, endHeight);
                  projectile.setDestination(endX, endZ, ViewHelper.sampleLightmap(endX, endZ, SceneState.seed) - endHeight, startCycle + GameClient.cycle);
                  GameClient.projectiles.addLast(projectile);
               }
            } else if (DataType.LOC_TYPE_CHANGE == type) {
               // The first byte holds the shape in its upper bits and the rotation in its low two,
               // kept in localX and localY. The location byte that follows gives the tile in
               // localXx and localZ.
               data = buf.readUnsignedByte();
               localX = data >> 2;
               localY = data & 3;
               val = GameClient.rotationTable[localX];
               type2 = buf.readUnsignedShortA();
               rotation = buf.readUnsignedByteNegated();
               int localXx = (rotation >> 4 & 7) + CharClassTable.current.baseX;
               int localZ = (rotation & 7) + ViewHelper.offset;
               // This branch accepts tiles only up to 102 on each axis, one less than the other
               // branches.
               if(localXx >= 0 && localZ >= 0 && localXx < 103 && localZ < 103) {
                  // val is the layer from rotationTable, and each layer checks a different slot on
                  // the scene tile. When that slot exists, a new DefinitionArchive is chained in
                  // front of it and the method returns.
                  if (val == 0) {
                     SceneRenderer scene = MinimapDrawer.minimapSprite;
                     int plane = SceneState.seed;
                     Character tile = scene.tiles[plane][localXx][localZ];
                     StringUtils wall = tile == null ? null : tile.movement;
                     if (wall != null) {
                        // The archive id comes from the existing slot's stamp via getIdFromKey.
                        int hash = CacheFiles.getIdFromKey(wall.stamp);
                        // Shape 2 fills both head and tail: rotation r gives r + 4 on head and (r
                        // + 1) & 3 on tail, so r 3 gives 7 and 0.
                        if (localX == 2) {
                           wall.head =
                                 new DefinitionArchive(
                                       hash, 2, localY + 4, SceneState.seed, localXx, localZ, type2, false,
                                       wall.head
                                 );
                           wall.tail =
                                 new DefinitionArchive(
                                       hash, 2, ++localY & 3, SceneState.seed, localXx, localZ, type2, false,
                                       wall.tail
                                 );
                           return;
                        }

                        // Any other wall shape chains one archive onto head, keeping the shape and
                        // rotation as read.
                        wall.head =
                              new DefinitionArchive(
                                    hash, localX, localY, SceneState.seed, localXx, localZ, type2, false,
                                    wall.head
                              );
                        return;
                     }
                  }

                  if (val == 1) {
                     SceneRenderer scene = MinimapDrawer.minimapSprite;
                     int plane = SceneState.seed;
                     Character tile = scene.tiles[plane][localXx][localZ];
                     CharacterSprite overlay = tile == null ? null : tile.sprite;
                     if (overlay != null) {
                        int hash = CacheFiles.getIdFromKey(overlay.key);
                        // Shapes 4 and 5 chain kind 4 with the plain rotation onto layerA. Shapes
                        // 6, 7 and 8 add 4 to the rotation, and any other shape returns with no
                        // change.
                        if (localX != 4 && localX != 5) {
                           if (localX == 6) {
                              overlay.layerA =
                                    new DefinitionArchive(
                                          hash, 4, localY + 4, SceneState.seed, localXx, localZ, type2, false, overlay.layerA
                                    );
                              return;
                           }

                           // Shape 7 turns the rotation by two before adding 4: r 3 gives (5 & 3)
                           // + 4 = 5.
                           if (localX == 7) {
                              overlay.layerA =
                                    new DefinitionArchive(
                                          hash, 4, ((localY += 2) & 3) + 4, SceneState.seed, localXx, localZ, type2, false, overlay.layerA
                                    );
                              return;
                           }

                           // Shape 8 chains onto both layers: layerA gets r + 4 and layerB the
                           // turned value.
                           if (localX == 8) {
                              overlay.layerA =
                                    new DefinitionArchive(
                                          hash, 4, localY + 4, SceneState.seed, localXx, localZ, type2, false, overlay.layerA
                                    );
                              overlay.layerB =
                                    new DefinitionArchive(
                                          hash,
                                          4,
                                          ((localY += 2) & 3) + 4,
                                          SceneState.seed,
                                          localXx,
                                          localZ,
                                          type2,
                                          false,
                                          overlay.layerB
                                    );
                              return;
                           }

                           return;
                        }

                        overlay.layerA =
                              new DefinitionArchive(
                                    hash, 4, localY, SceneState.seed, localXx, localZ, type2, false, overlay.layerA
                              );
                        return;
                     }
                  }

                  if (val == 2) {
                     SceneObject s = MinimapDrawer.minimapSprite.findSpan(SceneState.seed, localXx, localZ);
                     // Shape 11 is stored as kind 10; every other shape keeps its own number.
                     int kind = localX == 11 ? 10 : localX;
                     if (s != null) {
                        s.model =
                              new DefinitionArchive(
                                    CacheFiles.getIdFromKey(s.tag), kind, localY, SceneState.seed, localXx, localZ, type2, false, s.model
                              );
                        return;
                     }
                  }

                  if (val == 3) {
                     SceneRenderer scene = MinimapDrawer.minimapSprite;
                     int plane = SceneState.seed;
                     Character tile = scene.tiles[plane][localXx][localZ];
                     ObjectEntry ground = tile == null ? null : tile.stats;
                     if (ground != null) {
                        // Entries in this layer always get kind 22.
                        ground.model =
                              new DefinitionArchive(CacheFiles.getIdFromKey(ground.uid), 22, localY, SceneState.seed, localXx, localZ, type2, false, ground.model);
                        return;
                     }
                  }

                  // Reached when the layer's scene slot is absent or the layer is none of 0 to 3.
                  // Finds the first queued request whose x equals the plane, whose width and
                  // height equal the tile and whose y equals the layer, then sets its countB to
                  // the new value.
                  int plane = SceneState.seed;
                  LinkNode p = GameClient.requestQueue.previousNode();

                  RequestScheduler req;
                  while (true) {
                     req = (RequestScheduler) p;
                     if (req == null) {
                        break;
                     }

                     if (plane == req.x && req.width == localXx && localZ == req.height && val == req.y) {
                        break;
                     }

                     p = GameClient.requestQueue.nextNode();
                  }

                  // With no matching request, the change is dropped.
                  if (req != null) {
                     req.countB = type2;
                  }
               }

            } else if (DataType.MAP_OBJECT_QUEUE == type) {
               // Queues a graphics object at the tile centre. Its height is the sampled ground
               // height minus the packet offset, and the delay and current cycle are passed along.
               int delay = buf.readUnsignedShort();
               int heightOffset = buf.readUnsignedByteNegated();
               int sourceId = buf.readUnsignedShortA();
               rotation = buf.readUnsignedByteNegated();
               localX = (rotation >> 4 & 7) + CharClassTable.current.baseX;
               localY = (rotation & 7) + ViewHelper.offset;
               if (localX >= 0 && localY >= 0 && localX < 104 && localY < 104) {
                  int centerX = localX * 128 + 64;
                  int centerY = localY * 128 + 64;
                  ObjectSource source = new ObjectSource(
                        sourceId,
                        SceneState.seed,
                        centerX,
                        centerY,
                        ViewHelper.sampleLightmap(centerX, centerY, SceneState.seed) - heightOffset,
                        delay,
                        GameClient.cycle
                  );
                  GameClient.graphicsObjects.addLast(source);
               }
            } else if (DataType.LOC_REMOVE == type) {
               // Variables are reused here: val holds the state, data the x tile, localX the y
               // tile and localY the id.
               val = buf.readIntOrderB();
               int packed = buf.readUnsignedByte();
               data = (packed >> 4 & 7) + CharClassTable.current.baseX;
               localX = (packed & 7) + ViewHelper.offset;
               localY = buf.readUnsignedShortLE();
               if(data >= 0 && localX >= 0 && data < 104 && localX < 104) {
                  LinkedQueue locations = GameClient.locationGrid[SceneState.seed][data][localX];
                  if (locations != null) {
                     for (ObjectEntry location = (ObjectEntry) locations.previousNode();
                           location != null;
                           location = (ObjectEntry) locations.nextNode()
                           ) {
                        // Unlinks the first entry that matches both the low 15 bits of the id and
                        // the state; break ends the walk right after the unlink.
                        if ((localY & 32767) == location.key && val == location.state) {
                           location.unlink();
                           break;
                        }
                     }

                     // An emptied queue is removed so the cell reads as null again, as it did
                     // before LOC_ADD_B created it.
                     if (locations.previousNode() == null) {
                        GameClient.locationGrid[SceneState.seed][data][localX] = null;
                     }

                     // Refreshes the tile even when no entry matched.
                     ConfigDefinition2.updateTile(data, localX);
                  }
               }
            }
         }
      }
   }

   /**
    * Does nothing for layer -1 or when loadGroup returns false. Otherwise, each component of the
    * group with a non-null pixelCache gets a MenuEntry that targets it, which is passed straight
    * to WorkerTask2.invokeHandler with the arguments 5000000 and 0.
    */
   public static void dispatchLayer(int layer) {
      if (layer != -1 && World.interfaceLoader.loadGroup(layer)) {
         SpriteFrame[] frames = World.interfaceLoader.components[layer];

         for (int i = 0; i < frames.length; i++) {
            SpriteFrame frame = frames[i];
            Object[] pixels = frame.pixelCache;
            if (pixels != null) {
               MenuEntry event = new MenuEntry();
               event.target = frame;
               event.params = pixels;
               WorkerTask2.invokeHandler(event, 5000000, 0);
            }
         }
      }
   }

   /**
    * Builds a MenuEntry from the owner frame and its callback array and appends it to
    * GameClient.eventQueue, rather than invoking it the way dispatchLayer does. A null owner or a
    * null array queues nothing.
    */
   public final void dispatchPending() {
      SpriteFrame frame = this.owner;
      switch (this.kind) {
         case 0:
            if (frame != null) {
               Object[] callback = frame.binding.slotsA;
               if (callback != null) {
                  MenuEntry event = new MenuEntry();
                  event.target = frame;
                  event.params = callback;
                  boolean enabled = GameFlags.enabled;
                  GameClient.eventQueue.addLast(event);
               }
            }
            return;
         default:
            if (frame != null) {
               Object[] callback = frame.binding.slotsB;
               if (callback != null) {
                  MenuEntry event = new MenuEntry();
                  event.target = frame;
                  event.params = callback;
                  boolean enabled = GameFlags.enabled;
                  GameClient.eventQueue.addLast(event);
               }
            }
            return;
      }
   }
}
