/*
 * Reads a region's base data and three count-prefixed lists from packet buffers, and applies one
 * object change to the live scene. changeLocation first looks up the key in the chosen slot of a
 * tile. If one is found it removes that object: it stops a matching ambient-sound entry in the
 * shared mixer, clears the slot in the scene tile and takes its collision flags off
 * GameClient.collisionMaps. If objectId is non-negative it then builds a model for the new object,
 * adds it to the scene according to its shape and sets its collision flags. zoomFactor is a
 * standalone float helper.
 */
package app.render;

import java.util.HashSet;
import java.util.LinkedList;

public final class MapRegion extends WorldMapArea {
    public static DownloadChunk sharedCache;

    public HashSet decorations;
    public LinkedList pendingEntries;
    public HashSet spawnPoints;

    /**
     * The base part is read from reader. All three lists then come from reader2 in a fixed order:
     * the connection set, the region-key set, then the pending list. Each list is preceded by an
     * unsigned-short count, so it holds at most 65535 entries. A reader2 that does not follow this
     * layout leaves every later list misaligned.
     */
    public final void decode(PacketBuffer reader, PacketBuffer reader2, int i, boolean includeFlagged, boolean headerFlag) {
        this.read(reader, i, headerFlag);
        {
            int count = reader2.readUnsignedShort();
            this.decorations = new HashSet(count);
            for (int i2 = 0; i2 < count; i2++) {
                SocketConnection connection = new SocketConnection();
                try {
                    // An entry whose readFields throws IllegalStateException is skipped and the
                    // loop moves on, so the set may end up with fewer than count members. The
                    // reader is not rewound, so whatever bytes the failed read consumed stay
                    // consumed.
                    connection.readFields(reader2);
                } catch (IllegalStateException ex) {
                    continue;
                }
                this.decorations.add(connection);
            }
        }
        {
            int count = reader2.readUnsignedShort();
            this.spawnPoints =
                    new HashSet(count);
            for (int i2 = 0; i2 < count; i2++) {
                RegionKey regionKey = new RegionKey();
                try {
                    // Same skip rule as the set above: a failed readTileHeader drops just that
                    // key, and the loop continues with the next one.
                    regionKey.readTileHeader(reader2);
                } catch (IllegalStateException ex) {
                    continue;
                }
                this.spawnPoints.add(regionKey);
            }
        }
        {
            // Unlike the two sets, this list keeps read order. Every record is read in full, seven
            // bytes each (unsigned short id, int position, unsigned byte), even when it is not
            // added, so the following record starts at the right offset.
            this.pendingEntries = new LinkedList();
            int count = reader2.readUnsignedShort();
            for (int i2 = 0; i2 < count; i2++) {
                int id = reader2.readUnsignedShort();
                PackedPosition coordinate = new PackedPosition(reader2.readInt());
                int flagValue = reader2.readUnsignedByte();
                // Only a byte value of exactly 1 marks a record flagged; 0 and 2 to 255 all count
                // as unflagged, so such records are always kept.
                boolean flagged = flagValue == 1;
                // flagged entries are only kept when includeFlagged is set
                if (includeFlagged || !flagged)
                    this.pendingEntries.add(new LocMapEntry(null, coordinate, id, null));
            }
        }
    }

    /**
     * Replaces or removes one object on a tile. mode picks the slot that is cleared first: 0 uses
     * the wall key, 1 the tile's sprite key, 2 the floor key and 3 the decor key; any other mode
     * finds no key and removes nothing. A negative objectId makes the call a pure removal.
     * orientation takes 0 to 3, and shape selects how the new object is added to the scene.
     */
    public static final void changeLocation(int level, int mode, int x, int y, int objectId, int orientation, int shape,
                                     int variant) {
        // Tiles outside 1..102 are ignored. This keeps every x ± 1 and y ± 1 neighbour written
        // below inside 0..103, the range the footprint loop also checks.
        if (x < 1 || y < 1 || x > 102 || y > 102) {
            return;
        }
        int frame = GameClient.cycle;
        // A key of 0 means the slot is empty and skips the whole removal block.
        long key = 0L;
        if (mode == 0) {
            key = MinimapDrawer.minimapSprite.getWallKey(level, x, y);
        }

        if (mode == 1) {
            // Mode 1 reads the key straight off the tile's sprite; a missing tile or sprite gives
            // 0, so nothing is removed.
            Character tile = MinimapDrawer.minimapSprite.tiles[level][x][y];
            if (tile != null && tile.sprite != null) {
                key = tile.sprite.key;
            } else {
                key = 0;
            }
        }

        if (mode == 2) {
            key = MinimapDrawer.minimapSprite.getFloorKey(level, x, y);
        }

        if (mode == 3) {
            key = MinimapDrawer.minimapSprite.getDecorKey(level, x, y);
        }
        int sizeX;
        int sizeY;
        // remove whatever currently occupies this slot
        if (0 != key) {
            // The packed tile info holds the wall type in its low five bits and the rotation in
            // bits 6 and 7. For example, 74 gives wall type 74 & 31 = 10 and rotation (74 >> 6) &
            // 3 = 1. The placement code below packs flags the same way.
            int tileInfo = MinimapDrawer.minimapSprite.getTileInfo(level, key, x, y);
            int startX = x;
            int startY = y;
            int definitionId = CacheFiles.getIdFromKey(key);
            int wallType = tileInfo & 0x1f;
            int rotation = tileInfo >> 6 & 3;
            ObjectDefinition objectType = MapZone2.loadDefinition(definitionId);
            // The sound search runs only for a definition with a model; a model-less object leaves
            // every sound entry untouched.
            if (objectType.hasAnyModel()) {
                int width = objectType.sizeX;
                int length = objectType.sizeY;
                // Rotations 1 and 3 turn the object a quarter, so its footprint swaps: a 2 by 3
                // object covers 3 by 2.
                if (rotation == 1 || rotation == 3) {
                    int swap = width;
                    width = length;
                    length = swap;
                }
                // Bounds are in fine units of 128 per tile; x = 10 with width 2 gives minX 1280
                // and maxX 1536. They must equal the stored entry's bounds exactly for the entry
                // to match.
                int maxX = (width + x) << 7;
                int maxY = (length + y) << 7;
                int minX = x * 128;
                int minY = y * 128;
                int soundId = objectType.ambientSoundId;
                int soundRange = objectType.soundDistance * 128;
                // When the definition has child ids, the resolved child's sound id and range
                // replace the parent's, but only if resolveChild returns a definition.
                if (objectType.childIds != null) {
                    ObjectDefinition object2 = objectType.resolveChild();
                    if (object2 != null) {
                        soundId = object2.ambientSoundId;
                        soundRange = object2.soundDistance * 128;
                    }
                }
                // stop the sound entry bound to the removed object
                for (PendingObject pending_obj = (PendingObject) PendingObject.pendingList
                        .first(); pending_obj != null; pending_obj = (PendingObject) PendingObject.pendingList.next()) {
                    // An entry matches only if level, all four bounds, sound id and range are
                    // equal. Both of its streams are taken off the mixer and nulled before reset.
                    // The break stops at the first match, so at most one entry is stopped per
                    // call.
                    if (level == pending_obj.level && minX == pending_obj.startX && minY == pending_obj.startY && maxX == pending_obj.endX && maxY == pending_obj.endY && soundId == pending_obj.soundId && soundRange == pending_obj.soundRange) {
                        if (pending_obj.stream != null) {
                            AudioOutput.mixer.removeNode(pending_obj.stream);
                            pending_obj.stream = null;
                        }
                        if (pending_obj.secondaryStream != null) {
                            AudioOutput.mixer.removeNode(pending_obj.secondaryStream);
                            pending_obj.secondaryStream = null;
                        }
                        pending_obj.reset();
                        break;
                    }
                }
            }
            // Wall removal clears the tile's movement field and, for a definition with a non-zero
            // clipType, removes its wall flags. Every blocked side is recorded twice: once on this
            // tile and once as the facing side on the neighbour. Both halves must be cleared, or
            // the neighbour stays blocked.
            if (mode == 0) {
                Character tile = MinimapDrawer.minimapSprite.tiles[level][x][y];
                if (tile != null) {
                    tile.movement = null;
                }
                if (objectType.clipType != 0) {
                    SessionData collisionMap = GameClient.collisionMaps[level];
                    boolean blocksProjectiles = objectType.blocksProjectiles;
                    // Wall type 0 blocks one side per rotation. Rotation 0 clears 128 here and 8
                    // on x - 1; rotation 1 clears 2 here and 32 on y + 1; rotation 2 clears 8 here
                    // and 128 on x + 1; rotation 3 clears 32 here and 2 on y - 1.
                    if (wallType == 0) {
                        if (rotation == 0) {
                            int flag = 128;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x - 1, y, 8);
                        }
                        if (rotation == 1) {
                            int flag = 2;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x, y + 1, 32);
                        }
                        if (rotation == 2) {
                            int flag = 8;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x + 1, y, 128);
                        }
                        if (rotation == 3) {
                            int flag = 32;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x, y - 1, 2);
                        }
                    }
                    // Wall types 1 and 3 block a corner, so the paired flag sits on the diagonal
                    // neighbour: rotation 0 clears 1 here and 16 on (x - 1, y + 1), and the other
                    // rotations turn this around the tile.
                    if (wallType == 1 || wallType == 3) {
                        if (rotation == 0) {
                            int flag = 1;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x - 1, y + 1, 16);
                        }
                        if (rotation == 1) {
                            int flag = 4;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x + 1, y + 1, 64);
                        }
                        if (rotation == 2) {
                            int flag = 16;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x + 1, y - 1, 1);
                        }
                        if (rotation == 3) {
                            int flag = 64;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x - 1, y - 1, 4);
                        }
                    }
                    // Wall type 2 blocks two adjacent sides. Each flag is the sum of two
                    // single-side flags from type 0, and both neighbours are cleared. For example,
                    // 130 = 128 + 2 pairs with 8 on x - 1 and 32 on y + 1.
                    if (wallType == 2) {
                        if (rotation == 0) {
                            int flag = 130;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x - 1, y, 8);
                            collisionMap.removeFlag(x, y + 1, 32);
                        }
                        if (rotation == 1) {
                            int flag = 10;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x, y + 1, 32);
                            collisionMap.removeFlag(x + 1, y, 128);
                        }
                        if (rotation == 2) {
                            int flag = 40;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x + 1, y, 128);
                            collisionMap.removeFlag(x, y - 1, 2);
                        }
                        if (rotation == 3) {
                            int flag = 160;
                            collisionMap.removeFlag(x, y, flag);
                            collisionMap.removeFlag(x, y - 1, 2);
                            collisionMap.removeFlag(x - 1, y, 8);
                        }
                    }
                    // Projectile blocking uses a second set of bits in the same pattern, with each
                    // straight-side movement flag mapped to a higher bit: 128 to 65536, 2 to 1024,
                    // 8 to 4096 and 32 to 16384.
                    if (blocksProjectiles) {
                        if (wallType == 0) {
                            if (rotation == 0) {
                                int flag = 65536;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x - 1, y, 4096);
                            }
                            if (rotation == 1) {
                                int flag = 1024;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x, y + 1, 16384);
                            }
                            if (rotation == 2) {
                                int flag = 4096;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x + 1, y, 65536);
                            }
                            if (rotation == 3) {
                                int flag = 16384;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x, y - 1, 1024);
                            }
                        }
                        // Corner bits for projectiles: 1 maps to 512, 4 to 2048, 16 to 8192 and 64
                        // to 32768. Each is again paired with the diagonal neighbour.
                        if (wallType == 1 || wallType == 3) {
                            if (rotation == 0) {
                                int flag = 512;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x - 1, y + 1, 8192);
                            }
                            if (rotation == 1) {
                                int flag = 2048;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x + 1, y + 1, 32768);
                            }
                            if (rotation == 2) {
                                int flag = 8192;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x + 1, y - 1, 512);
                            }
                            if (rotation == 3) {
                                int flag = 32768;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x - 1, y - 1, 2048);
                            }
                        }
                        // Two-sided projectile flags are sums of the straight ones: 66560 = 65536
                        // + 1024, 5120 = 1024 + 4096, 20480 = 4096 + 16384 and 81920 = 16384 +
                        // 65536. Each clears the two matching neighbours.
                        if (wallType == 2) {
                            if (rotation == 0) {
                                int flag = 66560;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x - 1, y, 4096);
                                collisionMap.removeFlag(x, y + 1, 16384);
                            }
                            if (rotation == 1) {
                                int flag = 5120;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x, y + 1, 16384);
                                collisionMap.removeFlag(x + 1, y, 65536);
                            }
                            if (rotation == 2) {
                                int flag = 20480;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x + 1, y, 65536);
                                collisionMap.removeFlag(x, y - 1, 1024);
                            }
                            if (rotation == 3) {
                                int flag = 81920;
                                collisionMap.removeFlag(x, y, flag);
                                collisionMap.removeFlag(x, y - 1, 1024);
                                collisionMap.removeFlag(x - 1, y, 4096);
                            }
                        }
                    }
                }
            }
            // Mode 1 only empties the tile's sprite slot; no collision flags are touched.
            if (mode == 1) {
                Character tile = MinimapDrawer.minimapSprite.tiles[level][x][y];
                if (tile != null) {
                    tile.sprite = null;
                }
            }
            // Mode 2 removes the first effect on the tile whose tag has value 2 in bits 14 and 15
            // and whose minimum corner is this tile. An effect whose origin is another tile is
            // left alone.
            if (mode == 2) {
                SceneRenderer scene = MinimapDrawer.minimapSprite;
                Character tile = scene.tiles[level][x][y];
                if (tile != null) {
                    for (int index = 0; index < tile.effectCount; index++) {
                        SceneObject object = tile.effects[index];
                        if ((int) (object.tag >>> 14 & 0x3L) == 2 && x == object.minX && y == object.minY) {
                            scene.removeObject(object);
                            break;
                        }
                    }
                }
                // The footprint check uses both sizes on both axes, so x and y plus the larger of
                // sizeX and sizeY must stay at or below 103. Otherwise the method returns here,
                // which also skips placing objectId.
                sizeX = objectType.sizeX;
                sizeY = objectType.sizeY;
                if (x + sizeX > 103 || y + sizeX > 103) {
                    return;
                }
                if (x + sizeY > 103 || y + sizeY > 103) {
                    return;
                }
                if (objectType.clipType != 0) {
                    SessionData collisionMap = GameClient.collisionMaps[level];
                    boolean blocksProjectiles = objectType.blocksProjectiles;
                    // Flag 256 is set for a blocking object, and 131072 is added when it also
                    // blocks projectiles. removeFlag gets the combined mask on every footprint
                    // tile.
                    int flag = 256;
                    if (blocksProjectiles) {
                        flag += 131072;
                    }
                    // The swap follows the rotation decoded from the tile info. Each cell is
                    // range-checked against 0..103 before removeFlag is called.
                    if (rotation == 1 || rotation == 3) {
                        int swap = sizeX;
                        sizeX = sizeY;
                        sizeY = swap;
                    }
                    for (int collisionX = startX; collisionX < sizeX + x; collisionX++) {
                        if (collisionX >= 0 && collisionX < 104) {
                            for (int collisionY = startY; collisionY < y + sizeY; collisionY++) {
                                if (collisionY >= 0 && collisionY < 104) {
                                    collisionMap.removeFlag(collisionX, collisionY, flag);
                                }
                            }
                        }
                    }
                }
            }
            // Mode 3 empties the tile's stats slot. Only clipType 1 has its bit 0x40000 cleared,
            // written directly into the collision data array; this undoes the bit that shape 22
            // sets when placed.
            if (mode == 3) {
                Character tile = MinimapDrawer.minimapSprite.tiles[level][x][y];
                if (tile != null) {
                    tile.stats = null;
                }
                if (objectType.clipType == 1) {
                    ((int[][]) GameClient.collisionMaps[level].data)[x][y] &= ~0x40000;
                }
            }
        }
        // place the new object
        if (objectId >= 0) {
            // Heights come from the level above when level is below 3 and bit 2 is set in
            // tileSettings[1] for this tile. The scene and the collision map still use level.
            int heightLevel = level;
            if (level < 3 && (TileData2.tileSettings[1][x][y] & 0x2) == 2)
                heightLevel++;
            SceneRenderer scene = MinimapDrawer.minimapSprite;
            SessionData collisionMap = GameClient.collisionMaps[level];
            ObjectDefinition objectType = MapZone2.loadDefinition(objectId);
            // A negative variant is replaced by animId. Each branch below builds a static model
            // only when variant is -1 and there are no child ids; otherwise it builds a
            // DefinitionArchive that carries variant and animationMode.
            if (variant < 0)
                variant = objectType.animId;
            // Orientations 1 and 3 swap the footprint, exactly like rotation in the removal code.
            if (orientation != 1 && orientation != 3) {
                sizeX = objectType.sizeX;
                sizeY = objectType.sizeY;
            } else {
                sizeX = objectType.sizeY;
                sizeY = objectType.sizeX;
            }
            int midX;
            int midX2;
            // These are the height sample columns around the footprint centre: sizeX 2 at x = 10
            // gives 11 and 11, and sizeX 3 gives 11 and 12. A footprint reaching past 104 samples
            // x and x + 1 instead.
            if (x + sizeX <= 104) {
                midX = (sizeX >> 1) + x;
                midX2 = (sizeX + 1 >> 1) + x;
            } else {
                midX = x;
                midX2 = x + 1;
            }
            int midY;
            int midY2;
            if (y + sizeY <= 104) {
                midY = (sizeY >> 1) + y;
                midY2 = (sizeY + 1 >> 1) + y;
            } else {
                midY = y;
                midY2 = y + 1;
            }
            int[][] heights = TileData2.tileHeights[heightLevel];
            // The four corner samples are averaged with a right shift by 2.
            int height =
                    (heights[midX][midY] + heights[midX2][midY] + heights[midX][midY2] + heights[midX2][midY2]) >> 2;
            // The centre is in fine units: x = 10 with sizeX 2 gives 1280 + 128 = 1408.
            int centerX = (x << 7) + (sizeX << 6);
            int centerY = (y << 7) + (sizeY << 6);
            long tag = Actor.packInfo(x, y, 2, objectType.interactType == 0, objectId);
            // flags pack shape in the low bits and orientation from bit 6, the layout decoded in
            // the removal code. Orientation 1 with shape 10 gives 74, and 256 is added when
            // itemSupport is 1.
            int flags = (orientation << 6) + shape;
            if (objectType.itemSupport == 1)
                flags += 256;
            Model model;
            // Shape 22 goes to ground decor. For clipType 1 it also sets bit 0x40000 directly in
            // the collision data, which mode 3 clears again.
            if (shape == 22) {
                if (variant == -1 && objectType.childIds == null) {
                    model = objectType.getAnimatedModel(22, orientation, heights, centerX, height, centerY);
                } else {
                    model = new DefinitionArchive(objectId, 22, orientation, heightLevel, x, y, variant, objectType.animationMode, null);
                }
                MinimapDrawer.minimapSprite.addGroundDecor(level, x, y, height, model, tag, flags);
                if (objectType.clipType == 1) {
                    ((int[][]) collisionMap.data)[x][y] |= 0x40000;
                }
            } else if (shape == 10 || shape == 11) {
                // Shapes 10 and 11 add a full sizeX by sizeY object, shape 11 with extra flag 256.
                // A null model skips the scene add, but collision flags are still set.
                if (variant == -1 && objectType.childIds == null) {
                    model = objectType.getAnimatedModel(10, orientation, heights, centerX, height, centerY);
                } else {
                    model = new DefinitionArchive(objectId, 10, orientation, heightLevel, x, y, variant, objectType.animationMode, null);
                }
                if (model != null) {
                    int extraFlag;
                    if (shape == 11) {
                        extraFlag = 256;
                    } else {
                        extraFlag = 0;
                    }
                    scene.addObject(level, x, y, height, sizeX, sizeY, model, extraFlag, tag, flags);
                }
                if (objectType.clipType != 0) {
                    collisionMap.addObjectFlags(x, y, sizeX, objectType.blocksProjectiles, sizeY);
                }
            } else if (shape >= 12) {
                // Shapes 12 and above, except 22, which is caught first, are added to the scene as
                // 1 by 1. Their collision still covers the full footprint.
                if (variant == -1 && objectType.childIds == null) {
                    model = objectType.getAnimatedModel(shape, orientation, heights, centerX, height, centerY);
                } else {
                    model = new DefinitionArchive(objectId, shape, orientation, heightLevel, x, y, variant, objectType.animationMode, null);
                }
                scene.addObject(level, x, y, height, 1, 1, model, 0, tag, flags);
                if (objectType.clipType != 0) {
                    collisionMap.addObjectFlags(x, y, sizeX, objectType.blocksProjectiles, sizeY);
                }
            } else if (shape == 0) {
                // Shape 0 is a single wall angled by angleA; its collision goes through
                // addWallFlags with the shape and orientation.
                if (variant == -1 && objectType.childIds == null) {
                    model = objectType.getAnimatedModel(0, orientation, heights, centerX, height, centerY);
                } else {
                    model = new DefinitionArchive(objectId, 0, orientation, heightLevel, x, y, variant, objectType.animationMode, null);
                }

                scene.addWallObject(level, x, y, height, model, null, TileData2.angleA[orientation],
                        0, tag,
                        flags);
                if (objectType.clipType != 0) {
                    collisionMap.addWallFlags(x, y, shape, objectType.blocksProjectiles, orientation);
                }
            } else if (shape == 1) {
                // Shape 1 is placed like shape 0 but angled by angleB.
                if (variant == -1 && objectType.childIds == null) {
                    model = objectType.getAnimatedModel(1, orientation, heights, centerX, height, centerY);
                } else {
                    model = new DefinitionArchive(objectId, 1, orientation, heightLevel, x, y, variant, objectType.animationMode, null);
                }

                scene.addWallObject(level, x, y, height, model, null, TileData2.angleB[orientation],
                        0, tag,
                        flags);
                if (objectType.clipType != 0) {
                    collisionMap.addWallFlags(x, y, shape, objectType.blocksProjectiles, orientation);
                }
            } else if (shape == 2) {
                // Shape 2 builds two models: the first at orientation + 4 and the second at the
                // next orientation wrapped to 0..3 (orientation 3 gives 0). Each uses its own
                // angleA angle.
                int nextOrientation = orientation + 1 & 3;
                Model firstModel;
                if (variant == -1 && objectType.childIds == null) {
                    firstModel =
                            objectType.getAnimatedModel(2, orientation + 4, heights, centerX, height, centerY);
                    model =
                            objectType.getAnimatedModel(2, nextOrientation, heights, centerX, height, centerY);
                } else {
                    firstModel = new DefinitionArchive(objectId, 2, orientation + 4, heightLevel, x, y, variant,
                            objectType.animationMode, null);
                    model = new DefinitionArchive(objectId, 2, nextOrientation, heightLevel, x, y, variant,
                            objectType.animationMode, null);
                }

                int angle = TileData2.angleA[orientation];
                int nextAngle = TileData2.angleA[nextOrientation];

                scene.addWallObject(level, x, y, height, firstModel, model, angle, nextAngle, tag, flags);

                if (objectType.clipType != 0) {
                    collisionMap.addWallFlags(x, y, shape, objectType.blocksProjectiles, orientation);
                }
            } else if (shape == 3) {
                // Shape 3 is placed like shape 1, with an angleB angle.
                if (variant == -1 && objectType.childIds == null) {
                    model = objectType.getAnimatedModel(3, orientation, heights, centerX, height, centerY);
                } else {
                    model = new DefinitionArchive(objectId, 3, orientation, heightLevel, x, y, variant, objectType.animationMode, null);
                }

                scene.addWallObject(level, x, y, height, model, null, TileData2.angleB[orientation],
                        0, tag,
                        flags);
                if (objectType.clipType != 0) {
                    collisionMap.addWallFlags(x, y, shape, objectType.blocksProjectiles, orientation);
                }
            } else if (shape == 9) {
                // Shape 9 is placed as a 1 by 1 object like shapes 12 and above, with collision
                // over the full footprint.
                if (variant == -1 && objectType.childIds == null) {
                    model = objectType.getAnimatedModel(shape, orientation, heights, centerX, height, centerY);
                } else {
                    model = new DefinitionArchive(objectId, shape, orientation, heightLevel, x, y, variant, objectType.animationMode, null);
                }
                scene.addObject(level, x, y, height, 1, 1, model, 0, tag, flags);
                if (objectType.clipType != 0) {
                    collisionMap.addObjectFlags(x, y, sizeX, objectType.blocksProjectiles, sizeY);
                }
            } else if (shape == 4) {
                // Shapes 4 to 8 all build model type 4 and add a decoration without changing
                // collision; shape 4 has no offset.
                if (variant == -1 && objectType.childIds == null) {
                    model = objectType.getAnimatedModel(4, orientation, heights, centerX, height, centerY);
                } else {
                    model = new DefinitionArchive(objectId, 4, orientation, heightLevel, x, y, variant, objectType.animationMode, null);
                }
                scene.addDecoration(level, x, y, height, model, null, TileData2.angleA[orientation], 0, 0, 0, tag, flags);
            } else if (shape == 5) {
                // Shape 5 is offset by 16, or by the wallType of the wall already in the slot,
                // scaled per orientation by scaleX and scaleY.
                int offset = 16;
                long wallKey = scene.getWallKey(level, x, y);
                if (0 != wallKey)
                    offset = MapZone2.loadDefinition(CacheFiles.getIdFromKey(wallKey)).wallType;
                if (variant == -1 && objectType.childIds == null) {
                    model = objectType.getAnimatedModel(4, orientation, heights, centerX, height, centerY);
                } else {
                    model = new DefinitionArchive(objectId, 4, orientation, heightLevel, x, y, variant, objectType.animationMode, null);
                }
                scene.addDecoration(level, x, y, height, model, null, TileData2.angleA[orientation], 0, offset * TileData2.scaleX[orientation], offset * TileData2.scaleY[orientation], tag, flags);
            } else if (shape == 6) {
                // Shape 6 uses half the existing wall's wallType, or 8 when there is none,
                // together with model orientation + 4, a fixed 256 and the scaleX2/scaleY2 tables.
                int offset = 8;
                long wallKey = scene.getWallKey(level, x, y);
                if (0L != wallKey)
                    offset = MapZone2.loadDefinition(CacheFiles.getIdFromKey(wallKey)).wallType / 2;
                if (variant == -1 && objectType.childIds == null) {
                    model = objectType.getAnimatedModel(4, orientation + 4, heights, centerX, height, centerY);
                } else {
                    model = new DefinitionArchive(objectId, 4, orientation + 4, heightLevel, x, y, variant, objectType.animationMode, null);
                }
                scene.addDecoration(level, x, y, height, model, null, 256, orientation, offset * TileData2.scaleX2[orientation], offset * TileData2.scaleY2[orientation], tag, flags);
            } else if (shape == 7) {
                // Shape 7 turns to the opposite orientation, so orientation 3 gives 1, and has no
                // offset.
                int opposite = orientation + 2 & 3;
                if (variant == -1 && objectType.childIds == null) {
                    model = objectType.getAnimatedModel(4, opposite + 4, heights, centerX, height, centerY);
                } else {
                    model = new DefinitionArchive(objectId, 4, opposite + 4, heightLevel, x, y, variant, objectType.animationMode, null);
                }
                scene.addDecoration(level, x, y, height, model, null, 256, opposite, 0, 0, tag, flags);
            } else if (shape == 8) {
                // Shape 8 combines shape 6's offset with two models, one at orientation + 4 and
                // one at the opposite orientation + 4.
                int offset = 8;
                long wallKey = scene.getWallKey(level, x, y);
                if (0L != wallKey)
                    offset = MapZone2.loadDefinition(CacheFiles.getIdFromKey(wallKey)).wallType / 2;
                int opposite = orientation + 2 & 3;
                Model firstModel;
                if (variant == -1 && objectType.childIds == null) {
                    firstModel = objectType.getAnimatedModel(4, orientation + 4, heights, centerX, height, centerY);
                    model =
                            objectType.getAnimatedModel(4, opposite + 4, heights, centerX, height, centerY);
                } else {
                    firstModel = new DefinitionArchive(objectId, 4, orientation + 4, heightLevel, x, y, variant,
                            objectType.animationMode, null);
                    model = new DefinitionArchive(objectId, 4, opposite + 4, heightLevel, x, y, variant,
                            objectType.animationMode, null);
                }
                scene.addDecoration(level, x, y, height, firstModel, model, 256, orientation, offset * TileData2.scaleX2[orientation], offset * TileData2.scaleY2[orientation], tag, flags);
            }
            // For a definition with a model, applyEffect is called with heightLevel rather than
            // level.
            ObjectDefinition definition = MapZone2.loadDefinition(objectId);
            if (definition.hasAnyModel())
                MessageFactory.applyEffect(heightLevel, x, y, definition, orientation);
        }
    }

    /**
     * Returns 1.0075567 minus 75.56675 / f, with f = 10075 - i. So i = 75 gives f = 10000 and a
     * result of about 1.0, while i = 10000 gives f = 75 and a result of about 0.
     */
    public static final float zoomFactor(int i) {
        float f = 10075.0F - i;
        return (1.0075567F * f - 75.56675F) / f;
    }
}
