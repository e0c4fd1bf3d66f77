/*
 * Describes one map zone in one of two layouts chosen by variant, and as static helpers decodes
 * cached object definitions and switches the client's game state. writeTo fills every zone field
 * from a PacketBuffer and must run before any query. isInside checks a plane range and one set of
 * bounds, and isVisible checks the other set. getFaceIndices and getTile translate a point that
 * one check accepts, using ViewHelper.subtractProductAdd. setClipper widens a WorldMapArea to
 * cover the zone. Variant 0 works in 64-tile squares (coordinate >> 6), and any other variant
 * covers one 8x8 chunk.
 */
package app.render;

import app.ui.ViewHelper;

public final class MapZone2 implements Scene {
    /**
     * 0 selects ranges of 64-tile squares. Any other value selects a single 8x8 chunk, with the
     * fields below reread as square and chunk index pairs.
     */
    public final int variant;
    /**
     * First plane accepted by isInside, and the plane stored in every PackedPosition that getTile
     * builds.
     */
    public int originX;
    /**
     * Number of planes counted from originX; zero makes isInside reject every plane.
     */
    public int width;
    /**
     * In variant 0, the lowest x square (x >> 6) that isInside accepts. In other variants, the
     * square of the isInside chunk, combined with subMinX. minTileY and the other Y fields mirror
     * their X counterparts.
     */
    public int minTileX;
    public int minTileY;
    /**
     * In variant 0, the highest x square that isInside accepts. In other variants, the square of
     * the isVisible chunk and the single column that setClipper adds.
     */
    public int maxTileX;
    public int maxTileY;
    /**
     * In variant 0, the lowest x square that isVisible accepts. In other variants, the 8-tile
     * chunk index inside minTileX's square, read as a byte.
     */
    public int subMinX;
    public int subMinY;
    /**
     * In variant 0, the highest x square that isVisible accepts. In other variants, the chunk
     * index inside maxTileX's square.
     */
    public int subMaxX;
    public int subMaxY;

    public MapZone2(int variant) {
        this.variant = variant;
    }

    /**
     * Returns null unless isInside accepts the point; otherwise returns a two-element {x, y} array
     * built by ViewHelper.subtractProductAdd. Variant 0 applies one square step in multiples of
     * 64. Other variants apply the square step and then a chunk step in multiples of 8, through
     * the same helper.
     */
    @Override
    public final int[] getFaceIndices(int plane, int x, int y) {
        if (!isInside(plane, x, y)) {
            return null;
        }
        int[] result = new int[2];
        if (this.variant == 0) {
            result[0] = ViewHelper.subtractProductAdd(this.minTileX, 64, this.subMinX * 64, x);
            result[1] = ViewHelper.subtractProductAdd(this.minTileY, 64, this.subMinY * 64, y);
        } else {
            // regionX and regionY are intermediate values only; the chunk offsets are applied to
            // them next.
            int regionX = ViewHelper.subtractProductAdd(this.minTileX, 64, this.maxTileX * 64, x);
            result[0] = ViewHelper.subtractProductAdd(this.subMinX, 8, this.subMaxX * 8, regionX);
            int regionY = ViewHelper.subtractProductAdd(this.minTileY, 64, this.maxTileY * 64, y);
            result[1] = ViewHelper.subtractProductAdd(this.subMinY, 8, this.subMaxY * 8, regionY);
        }
        return result;
    }

    /**
     * Tests a tile against the second coordinate set and ignores the plane. For example, in a
     * non-zero variant with maxTileX = 3 and subMaxX = 1, baseX = 192 + 8 = 200, so x from 200 to
     * 207 passes.
     */
    @Override
    public final boolean isVisible(int tileX, int tileY) {
        if (this.variant == 0) {
            // Variant 0 compares whole 64-tile squares: tile 130 is square 2 (130 >> 6), so it
            // passes when subMinX <= 2 <= subMaxX.
            if (!(tileX >> 6 >= this.subMinX && tileX >> 6 <= this.subMaxX)) {
                return false;
            }
            if (!(tileY >> 6 >= this.subMinY && tileY >> 6 <= this.subMaxY)) {
                return false;
            }
            return true;
        }
        // the other variant covers a single 8x8 chunk
        int baseX = (this.maxTileX << 6) + (this.subMaxX << 3);
        if (tileX >= baseX && tileX <= baseX + 7) {
            int baseY = (this.maxTileY << 6) + (this.subMaxY << 3);
            if (tileY >= baseY && tileY <= baseY + 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only moves each clipper bound outward to include this zone and never shrinks it. Variant 0
     * adds the subMin..subMax square ranges. Other variants add just the maxTile square, which
     * holds the isVisible chunk.
     */
    @Override
    public final void setClipper(WorldMapArea clipper) {
        if (this.variant == 0) {
            if (clipper.minX > this.subMinX) {
                clipper.minX = this.subMinX;
            }
            if (clipper.maxX < this.subMaxX) {
                clipper.maxX = this.subMaxX;
            }
            if (clipper.minY > this.subMinY) {
                clipper.minY = this.subMinY;
            }
            if (clipper.maxY < this.subMaxY) {
                clipper.maxY = this.subMaxY;
            }
            return;
        }
        if (clipper.minX > this.maxTileX) {
            clipper.minX = this.maxTileX;
        }
        if (clipper.maxX < this.maxTileX) {
            clipper.maxX = this.maxTileX;
        }
        if (clipper.minY > this.maxTileY) {
            clipper.minY = this.maxTileY;
        }
        if (clipper.maxY < this.maxTileY) {
            clipper.maxY = this.maxTileY;
        }
    }

    @Override
    public final boolean isInside(int plane, int x, int y) {
        // The plane must lie in [originX, originX + width): originX = 0 with width = 4 accepts
        // planes 0 to 3.
        if (!(plane >= this.originX && plane < this.originX + this.width)) {
            return false;
        }
        if (this.variant == 0) {
            if (!(x >> 6 >= this.minTileX && x >> 6 <= this.maxTileX)) {
                return false;
            }
            if (!(y >> 6 >= this.minTileY && y >> 6 <= this.maxTileY)) {
                return false;
            }
            return true;
        }
        // Chunk base in tiles: minTileX = 2 with subMinX = 5 gives 128 + 40 = 168, so x from 168
        // to 175 passes; y is tested the same way with the Y fields.
        int baseX = (this.minTileX << 6) + (this.subMinX << 3);
        if (!(x >= baseX && x <= baseX + 7)) {
            return false;
        }
        int baseY = (this.minTileY << 6) + (this.subMinY << 3);
        if (!(y >= baseY && y <= baseY + 7)) {
            return false;
        }
        return true;
    }

    /**
     * Reads from the buffer into every field, so the read order must match the stream layout.
     * Variant 0 reads two unsigned bytes, then eight unsigned shorts (18 bytes). Other variants
     * read two bytes, then four short/byte pairs (14 bytes), each chunk byte following its square.
     */
    @Override
    public final void writeTo(PacketBuffer buffer) {
        if (this.variant == 0) {
            this.originX = buffer.readUnsignedByte();
            this.width = buffer.readUnsignedByte();
            this.minTileX = buffer.readUnsignedShort();
            this.minTileY = buffer.readUnsignedShort();
            this.maxTileX = buffer.readUnsignedShort();
            this.maxTileY = buffer.readUnsignedShort();
            this.subMinX = buffer.readUnsignedShort();
            this.subMinY = buffer.readUnsignedShort();
            this.subMaxX = buffer.readUnsignedShort();
            this.subMaxY = buffer.readUnsignedShort();
            return;
        }
        this.originX = buffer.readUnsignedByte();
        this.width = buffer.readUnsignedByte();
        this.minTileX = buffer.readUnsignedShort();
        this.subMinX = buffer.readUnsignedByte();
        this.minTileY = buffer.readUnsignedShort();
        this.subMinY = buffer.readUnsignedByte();
        this.maxTileX = buffer.readUnsignedShort();
        this.subMaxX = buffer.readUnsignedByte();
        this.maxTileY = buffer.readUnsignedShort();
        this.subMaxY = buffer.readUnsignedByte();
    }

    /**
     * Returns null unless isVisible accepts the tile; otherwise maps it into the isInside
     * coordinates on plane originX.
     */
    @Override
    public final PackedPosition getTile(int x, int y) {
        if (!isVisible(x, y)) {
            return null;
        }
        if (this.variant == 0) {
            int localX = ViewHelper.subtractProductAdd(this.subMinX, 64, this.minTileX * 64, x);
            int localY = ViewHelper.subtractProductAdd(this.subMinY, 64, this.minTileY * 64, y);
            return new PackedPosition(this.originX, localX, localY);
        }
        // Inline square and chunk offset. With the isInside base 168 (minTileX = 2, subMinX = 5)
        // and the isVisible base 200 (maxTileX = 3, subMaxX = 1), x = 203 gives 128 - 192 + 40 - 8
        // + 203 = 171, the same spot in the other chunk.
        int localX = this.minTileX * 64 - this.maxTileX * 64 + this.subMinX * 8 - this.subMaxX * 8 + x;
        int localY = ViewHelper.subtractProductAdd(this.maxTileY, 64, this.minTileY * 64, y);
        localY = ViewHelper.subtractProductAdd(this.subMaxY, 8, this.subMinY * 8, localY);
        return new PackedPosition(this.originX, localX, localY);
    }

    /**
     * Returns the cached definition for id, or decodes one from modelArchive file (6, id), caches
     * it in locCache and returns it. Every definition starts from the defaults below, so absent
     * data still yields a cached 1x1 definition named "null". Opcodes are read until 0. Each
     * branch must consume exactly its payload to keep the stream aligned, and an opcode without a
     * branch reads nothing.
     */
    public static ObjectDefinition loadDefinition(int id) {
        NodeCache cache = ObjectDefinition.locCache;
        // Keyed by the id widened to long, the same key passed to put at the end.
        long key = id;
        ObjectDefinition cached = (ObjectDefinition) cache.get(key);
        if (cached != null) {
            return cached;
        }
        byte[] data = ObjectDefinition.modelArchive.getFileDecoded(6, id, null);
        ObjectDefinition definition = new ObjectDefinition();
        definition.name = "null";
        definition.sizeX = 1;
        definition.sizeY = 1;
        definition.clipType = 2;
        definition.blocksProjectiles = true;
        definition.interactType = -1;
        definition.translucency = -1;
        definition.nonFlatShading = false;
        definition.castsShadow = false;
        definition.animId = -1;
        definition.wallType = 16;
        definition.ambient = 0;
        definition.contrast = 0;
        definition.actions = new String[5];
        definition.mapIconId = -1;
        definition.mapSceneId = -1;
        definition.rotated = false;
        definition.clipped = true;
        definition.scaleX = 128;
        definition.scaleHeight = 128;
        definition.scaleY = 128;
        definition.offsetX = 0;
        definition.offsetHeight = 0;
        definition.offsetY = 0;
        definition.hollow = false;
        definition.itemSupport = -1;
        definition.transformVarbit = -1;
        definition.transformVarp = -1;
        definition.ambientSoundId = -1;
        definition.soundDistance = 0;
        definition.soundMinDelay = 0;
        definition.soundMaxDelay = 0;
        definition.animationMode = true;
        definition.id = id;
        if (data != null) {
            PacketBuffer buffer = new PacketBuffer(data);
            while (true) {
                int opcode = buffer.readUnsignedByte();
                if (opcode == 0) {
                    break;
                }
                if (opcode == 1) {
                    int count = buffer.readUnsignedByte();
                    if (count > 0) {
                        // Only the first model list is kept: a later list skips count * 3 bytes,
                        // one short id and one byte type per model.
                        if (definition.modelIds != null) {
                            DownloadChunk archive = ObjectDefinition.modelArchive;
                            buffer.position = count * 3 + buffer.position;
                        } else {
                            definition.modelTypes = new int[count];
                            definition.modelIds = new int[count];
                            for (int i = 0; i < count; i++) {
                                definition.modelIds[i] = buffer.readUnsignedShort();
                                definition.modelTypes[i] = buffer.readUnsignedByte();
                            }
                        }
                    }
                } else if (opcode == 2) {
                    definition.name = buffer.readString();
                } else if (opcode == 5) {
                    int count = buffer.readUnsignedByte();
                    if (count > 0) {
                        // Opcode 5 lists ids without types, 2 bytes each, and is skipped the same
                        // way when models are already set. Its null modelTypes later counts as
                        // interactive.
                        if (definition.modelIds != null) {
                            DownloadChunk archive = ObjectDefinition.modelArchive;
                            buffer.position = count * 2 + buffer.position;
                        } else {
                            definition.modelTypes = null;
                            definition.modelIds = new int[count];
                            for (int i = 0; i < count; i++) {
                                definition.modelIds[i] = buffer.readUnsignedShort();
                            }
                        }
                    }
                } else if (opcode == 14) {
                    definition.sizeX = buffer.readUnsignedByte();
                } else if (opcode == 15) {
                    definition.sizeY = buffer.readUnsignedByte();
                } else if (opcode == 17) {
                    definition.clipType = 0;
                    definition.blocksProjectiles = false;
                } else if (opcode == 18) {
                    definition.blocksProjectiles = false;
                } else if (opcode == 19) {
                    definition.interactType = buffer.readUnsignedByte();
                } else if (opcode == 21) {
                    definition.translucency = 0;
                } else if (opcode == 22) {
                    definition.nonFlatShading = true;
                } else if (opcode == 23) {
                    definition.castsShadow = true;
                } else if (opcode == 24) {
                    // 65535 in the unsigned short means none and is stored as -1; the transform
                    // fields below use the same rule.
                    if ((definition.animId = buffer.readUnsignedShort()) == 65535) {
                        definition.animId = -1;
                    }
                } else if (opcode == 27) {
                    definition.clipType = 1;
                } else if (opcode == 28) {
                    definition.wallType = buffer.readUnsignedByte();
                } else if (opcode == 29) {
                    definition.ambient = buffer.readSignedByte();
                } else if (opcode == 39) {
                    // The signed byte is stored scaled by 25: -2 becomes -50.
                    definition.contrast = buffer.readSignedByte() * 25;
                } else if (opcode >= 30 && opcode < 35) {
                    // Opcodes 30 to 34 fill actions[0] to actions[4]; the text Hidden, in any
                    // letter case, leaves that slot null.
                    int actionIndex = opcode - 30;
                    String action = buffer.readString();
                    String[] actions = definition.actions;
                    actions[actionIndex] = action;
                    if (action.equalsIgnoreCase("Hidden")) {
                        actions[actionIndex] = null;
                    }
                } else if (opcode == 40) {
                    int count = buffer.readUnsignedByte();
                    // Replaces any earlier arrays. Each pair is read as from then to, two unsigned
                    // shorts cast to short.
                    definition.recolorFrom = new short[count];
                    definition.recolorTo = new short[count];
                    for (int i = 0; i < count; i++) {
                        definition.recolorFrom[i] = (short) buffer.readUnsignedShort();
                        definition.recolorTo[i] = (short) buffer.readUnsignedShort();
                    }
                } else if (opcode == 41) {
                    int count = buffer.readUnsignedByte();
                    definition.retextureFrom = new short[count];
                    definition.retextureTo = new short[count];
                    for (int i = 0; i < count; i++) {
                        definition.retextureFrom[i] = (short) buffer.readUnsignedShort();
                        definition.retextureTo[i] = (short) buffer.readUnsignedShort();
                    }
                } else if (opcode == 61) {
                    // The payload is read and discarded so that later opcodes stay aligned; opcode
                    // 69 does the same with a byte.
                    buffer.readUnsignedShort();
                } else if (opcode == 62) {
                    definition.rotated = true;
                } else if (opcode == 64) {
                    definition.clipped = false;
                } else if (opcode == 65) {
                    definition.scaleX = buffer.readUnsignedShort();
                } else if (opcode == 66) {
                    definition.scaleHeight = buffer.readUnsignedShort();
                } else if (opcode == 67) {
                    definition.scaleY = buffer.readUnsignedShort();
                } else if (opcode == 68) {
                    definition.mapSceneId = buffer.readUnsignedShort();
                } else if (opcode == 69) {
                    buffer.readUnsignedByte();
                } else if (opcode == 70) {
                    definition.offsetX = buffer.readShortSigned();
                } else if (opcode == 71) {
                    definition.offsetHeight = buffer.readShortSigned();
                } else if (opcode == 72) {
                    definition.offsetY = buffer.readShortSigned();
                } else if (opcode == 74) {
                    definition.hollow = true;
                } else if (opcode == 75) {
                    definition.itemSupport = buffer.readUnsignedByte();
                } else if (opcode == 77 || opcode == 92) {
                    if ((definition.transformVarbit = buffer.readUnsignedShort()) == 65535) {
                        definition.transformVarbit = -1;
                    }
                    if ((definition.transformVarp = buffer.readUnsignedShort()) == 65535) {
                        definition.transformVarp = -1;
                    }
                    int defaultTransform;
                    // Short-circuits for opcode 77, so no extra short is read and the default
                    // stays -1; opcode 92 reads it after the varp.
                    if (opcode != 92 || (defaultTransform = buffer.readUnsignedShort()) == 65535) {
                        defaultTransform = -1;
                    }
                    int transformCount = buffer.readUnsignedByte();
                    // transformCount + 1 ids are read, plus one slot for the default:
                    // transformCount = 2 reads indices 0 to 2 into a length-4 array.
                    definition.childIds = new int[transformCount + 2];
                    for (int i = 0; i <= transformCount; i++) {
                        definition.childIds[i] = buffer.readUnsignedShort();
                        int[] transforms = definition.childIds;
                        if (transforms[i] == 65535) {
                            transforms[i] = -1;
                        }
                    }
                    // the last slot holds the fallback transform
                    definition.childIds[transformCount + 1] = defaultTransform;
                } else if (opcode == 78) {
                    definition.ambientSoundId = buffer.readUnsignedShort();
                    definition.soundDistance = buffer.readUnsignedByte();
                } else if (opcode == 79) {
                    definition.soundMinDelay = buffer.readUnsignedShort();
                    definition.soundMaxDelay = buffer.readUnsignedShort();
                    definition.soundDistance = buffer.readUnsignedByte();
                    int count = buffer.readUnsignedByte();
                    definition.ambientSoundIds = new int[count];
                    for (int i = 0; i < count; i++) {
                        definition.ambientSoundIds[i] = buffer.readUnsignedShort();
                    }
                } else if (opcode == 81) {
                    // Scaled by 256, so byte 3 stores 768; opcode 21 sets 0 instead.
                    definition.translucency = buffer.readUnsignedByte() * 256;
                } else if (opcode == 82) {
                    definition.mapIconId = buffer.readUnsignedShort();
                } else if (opcode == 89) {
                    definition.animationMode = false;
                } else if (opcode == 249) {
                    // Component.readConfig receives the current skeleton, and its result replaces
                    // it.
                    definition.skeleton = Component.readConfig(buffer, definition.skeleton);
                }
            }
        }
        // Derived only when opcode 19 did not set it. The result is 1 if there are models whose
        // types are absent (opcode 5) or start with type 10, or if any action survives; otherwise
        // it is 0.
        if (definition.interactType == -1) {
            definition.interactType = 0;
            if (definition.modelIds != null) {
                int[] types = definition.modelTypes;
                if (types == null || types[0] == 10) {
                    definition.interactType = 1;
                }
            }
            for (int i = 0; i < 5; i++) {
                if (definition.actions[i] != null) {
                    definition.interactType = 1;
                }
            }
        }
        // Defaults from clipType as it stands before the hollow check below: clipType 0 gives 0,
        // and any other value gives 1.
        if (definition.itemSupport == -1) {
            definition.itemSupport = definition.clipType == 0 ? 0 : 1;
        }
        // Hollow overrides the clip settings last, after interactType and itemSupport have been
        // derived.
        if (definition.hollow) {
            definition.clipType = 0;
            definition.blocksProjectiles = false;
        }
        ObjectDefinition.locCache.put(definition, key);
        return definition;
    }

    /**
     * Runs the transition steps only when state differs from GameClient.gameState. Checks on the
     * state being left read the old value, which is overwritten only at the end.
     */
    public static void setGameState(int state) {
        if (state != GameClient.gameState) {
            // Leaving state 30 closes the controller.
            if (GameClient.gameState == 30) {
                GameClient.controller.close();
            }
            if (GameClient.gameState == 0) {
                // getClass() throws NullPointerException if Guard.lock is null, so leaving state 0
                // needs it set.
                Guard.lock.getClass();
            }
            // Entering 20, 40, 45 or 50 resets the status and target, and stamps loadTimer with
            // the current time and the new state. Except for 20, it then calls
            // Mode.updateMode(false).
            if (state == 20 || state == 40 || state == 45 || state == 50) {
                FetchTask.setStatus(0);
                GameClient.targetX = 0;
                GameClient.targetY = 0;
                Stopwatch timer = GameClient.loadTimer;
                timer.getClass();
                timer.stopTime = ObjectDef2.monotonicMillis();
                timer.frames = state;
                if (state != 20) {
                    Mode.updateMode(false);
                }
            }
            // Every state other than 20 and 40 closes and drops the active protocol.
            if (!(state == 20 || state == 40)) {
                if (CacheFileNames.activeProtocol != null) {
                    CacheFileNames.activeProtocol.close();
                    CacheFileNames.activeProtocol = null;
                }
            }
            // Leaving 25 restores the scene fields to 0, 0, scale 1, rotation 0 and 1.
            if (GameClient.gameState == 25) {
                GameClient.sceneX = 0;
                GameClient.sceneY = 0;
                GameClient.sceneScale = 1;
                GameClient.sceneRotX = 0;
                GameClient.sceneRotY = 1;
            }
            if (state != 5 && state != 10) {
                if (state == 20) {
                    // Coming from state 11, the title screen opens on screen 4; otherwise it opens
                    // on 0.
                    int screen = GameClient.gameState != 11 ? 0 : 4;
                    ViewHelper.setupTitleScreen(ViewHelper.resourceLoader, SortComparator.cacheSource, false, screen);
                } else if (state == 11) {
                    ViewHelper.setupTitleScreen(ViewHelper.resourceLoader, SortComparator.cacheSource, false, 4);
                } else if (state == 50) {
                    AsyncModelLoader.setVersionLabels("", "Updating date of birth...", "");
                    ViewHelper.setupTitleScreen(ViewHelper.resourceLoader, SortComparator.cacheSource, false, 7);
                } else if (GameFlags.enabled) {
                    CacheDirectory.primaryDirectory = null;
                    CacheDirectory.secondaryDirectory = null;
                    CacheFiles.fileTable = null;
                    CacheDirectory.indexDirectory = null;
                    CacheDirectory.dataDirectory = null;
                    CacheDirectory.tempDirectory = null;
                    CacheFiles.fileIndex = null;
                    Predicate.handler = null;
                    MenuSlot.slotTable = null;
                    TaskCallable.pending = null;
                    ByteFieldSetter.children = null;
                    MoveMode.stepTypes = null;
                    FadeTask.sprite = null;
                    RegionLoader2.Regions regions = ClientState.regionLoader;
                    regions.terrainData = null;
                    regions.objectData = null;
                    regions.npcData = null;
                    regions.itemData = null;
                    regions.locData = null;
                    MapRegion2.initScene(0, 100);
                    WorldMapSectionType.cache.closeConnection(true);
                    GameFlags.enabled = false;
                }
            } else {
                // States 5 and 10 pass true and use screen 12 when the stored lastIndex is below
                // termsVersion, otherwise screen 0.
                int screen = TileView.preferences.lastIndex < GameClient.termsVersion ? 12 : 0;
                ViewHelper.setupTitleScreen(ViewHelper.resourceLoader, SortComparator.cacheSource, true, screen);
            }
            GameClient.gameState = state;
        }
    }
}
