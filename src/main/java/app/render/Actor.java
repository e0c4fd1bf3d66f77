/*
 * Holds one actor's appearance and its position on the tile map, and builds the model that is
 * drawn for it each frame. decodeNpc reads a packed appearance record from a PacketBuffer into
 * fields and into a reused EntityModel, which getModel later turns into an AnimatedModel. getModel
 * may merge in a timed overlay model and apply a cycle-bounded tint. Three cached yes/no lookups
 * keyed on the decoded name are cleared by each decode. moveTo, pushStep and teleport share a
 * waypoint queue of up to ten tiles in the inherited script arrays; moveTo may first run a
 * breadth-first search over GameClient's shared path buffers to add turn points.
 */
package app.render;

import java.util.HashMap;

/**
 * Many fields used below are inherited from ClientState2. The waypoint queue is kept in
 * scriptIntStack (x), scriptIntSlots (y) and scriptObjectStack (mode), with index 0 as the newest
 * entry.
 */
public final class Actor extends ClientState2 {
    /**
     * Anchor of the overlay model in scene units; getModel moves the overlay by the difference
     * between these and lastMouseX, baseY and lastMouseY before merging, then moves it back.
     */
    public int tempX;
    public int tempY;
    public int tempZ;
    /**
     * Read as signed bytes by decodeNpc, so after decoding they lie in -128..127; the constructor
     * starts them at -1.
     */
    public int idleAnimId;
    public int walkAnimId;
    public int spawnTile;
    public int turnSpeed;
    /**
     * Read as an unsigned byte (0..255) by decodeNpc.
     */
    public int facing;
    public int lastAction;
    /**
     * Always three entries; the constructor fills them with empty strings and each decode replaces
     * all three.
     */
    public final String[] desc;
    /**
     * The overlay model is drawn only while GameClient.cycle is in [firstFrame, lastFrame).
     */
    public int firstFrame;
    public int lastFrame;
    /**
     * Set from one unsigned byte, so 0..255, and copied into combatLevel during decoding;
     * varpValue is read from an unsigned short.
     */
    public int varpId;
    public int varpValue;
    /**
     * Stays null until the first decodeNpc; getModel returns null and isReady returns false while
     * it is null, and getSize then reports 1.
     */
    public EntityModel model;

    /**
     * Cleared by getModel once GameClient.cycle reaches lastFrame, so it is only carried while its
     * time window can still apply.
     */
    public AnimatedModel overlayModel;
    /**
     * Reset to 0 at each decode, then set to the shadowRadius of the last model slot whose loc
     * type has a nonzero radius.
     */
    public int overlayHeight;
    // Tile bounds of the loc model borrowed for [firstFrame, lastFrame): min x, max x, min y, max y.
    public int overlayWidth;
    public int lastY;
    public int lastX;
    public int animationId;
    // A facing that arrived during a forced move, kept until it can be applied; -1 none.
    public int serverSeq = -1;
    /**
     * When true, getModel uses no keyboardState model and skips combineModels and the overlay
     * merge.
     */
    public boolean skipOverlay;
    public boolean showName;
    /**
     * Height that the overlay's tempY is measured against when the overlay is moved into place.
     */
    public int baseY;
    /**
     * Built from the decoded name string; it is the key for hasMarker, isInsideArea and
     * isVisibleInRegion, which is why decoding resets their cached answers.
     */
    public CacheKey position;
    public int spotAnimId;
    public int spotAnimHeight;
    public int lastTile;
    /**
     * Index into GameClient.collisionMaps that chooses which floor's flags moveTo searches.
     */
    public int floorLevel;
    public int teamId;
    public int combatLevel;
    public int totalLevel;
    /**
     * Tri-state caches: UNKNOWN means not yet computed; the first query stores YES or NO, and that
     * answer is kept until decodeNpc or resetAreaState sets UNKNOWN again.
     */
    public DataType markerState;
    public DataType areaState;
    public DataType visibilityState;
    public boolean hasMoved;

    /**
     * Sets the appearance and animation fields to "not decoded" values so getModel, getSize and
     * the lookups are safe to call before decodeNpc.
     */
    public Actor() {
        idleAnimId = -1;
        walkAnimId = -1;
        // Filled with empty strings so callers never see a null line before the first decode.
        desc = new String[3];
        for (int i = 0; i < 3; ++i) {
            this.desc[i] = "";
        }

        this.varpId = 0;
        this.varpValue = 0;
        this.firstFrame = 0;
        this.lastFrame = 0;
        this.skipOverlay = false;
        this.overlayHeight = 0;
        this.showName = false;
        this.markerState = DataType.UNKNOWN;
        this.areaState = DataType.UNKNOWN;
        this.visibilityState = DataType.UNKNOWN;
        this.hasMoved = false;
    }

    // Packs tile x/y (7 bits each), type (2 bits), a flag bit and the id into one tag.
    public static long packInfo(int x, int y, int type, boolean flag, int id) {
        // Layout is x in bits 0-6, y in bits 7-13, type in bits 14-15 and id from bit 17 up. For
        // example, x=5, y=3, type=2, id=10 gives 5 + 384 + 32768 + 1310720 = 1343877. Inputs are
        // masked, so x=130 is stored as 2.
        long tag = x & 0x7f | (y & 0x7f) << 7 | (type & 3) << 14 | (id & 0xffffffffL) << 17;
        // The flag takes bit 16, the one gap between type and id; with the example above a true
        // flag gives 1343877 + 65536 = 1409413.
        return flag ? tag | 0x10000L : tag;
    }

    /**
     * Accepts only the ASCII digits '0' to '9', unlike Character.isDigit, which also accepts
     * digits from other scripts.
     */
    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Returns defaultValue when the table is null or holds no node for key; a node found under key
     * must be an IntNode, or the cast throws ClassCastException.
     */
    public static int getParamOrDefault(NodeHashTable table, int key, int defaultValue) {
        if (table != null) {
            IntNode node = (IntNode) table.findNode(key);
            if (node != null) {
                return node.value;
            }
        }
        return defaultValue;
    }

    @Override
    public final AnimatedModel getModel() {
        if (model == null) {
            return null;
        } else {
            Model2 cursorModel = null;
            // A cursor definition is used only while cursorLayer is 0.
            if (cursorState != -1 && cursorLayer == 0) {
                cursorModel = DefinitionArchive.getDefinition(cursorState);
            }

            Model2 keyboardModel = null;
            // The keyboard definition is skipped when skipOverlay is set, and also when it equals
            // lastWorldId while a cursor model is in use, so those two never stack.
            if (keyboardState != -1 && !this.skipOverlay && (keyboardState != lastWorldId || cursorModel == null)) {
                keyboardModel = DefinitionArchive.getDefinition(keyboardState);
            }

            AnimatedModel result;
            // A null result here makes the whole call return null, skipping the overlay and tint
            // steps.
            if ((result = this.model.getModel(cursorModel, cursorX, keyboardModel, animFrame)) != null) {
                // prepare runs before height is copied, so maxEntries records the prepared model's
                // height.
                result.prepare();
                this.maxEntries = result.height;
                // Captured before combining and merging change the model; the tint branch stores
                // this pre-merge value as lightLevel.
                int originalOffsetY = result.offsetY;
                if (!this.skipOverlay) {
                    result = this.combineModels(result);
                }

                int cycle;
                if (!this.skipOverlay && this.overlayModel != null) {
                    cycle = GameClient.cycle;
                    // The field is cleared before the window test, so the last cycle that draws
                    // the overlay is lastFrame - 1; on the clearing cycle the test below fails and
                    // the overlay is not drawn.
                    if (cycle >= this.lastFrame) {
                        this.overlayModel = null;
                    }

                    if (cycle >= this.firstFrame && cycle < this.lastFrame) {
                        AnimatedModel overlay = this.overlayModel;
                        // The overlay object stays in the field across frames, so every move and
                        // rotation applied here is undone after the merge; skipping the undo would
                        // make the offset build up each frame.
                        overlay.translate(this.tempX - this.lastMouseX, this.tempY - this.baseY, this.tempZ - this.lastMouseY);
                        // tickCounter values 512, 1024 and 1536 give three, two and one quarter
                        // turns; after merging, one, two or three more turns complete a full
                        // circle. For example 512 gives 3 + 1 = 4. Any other value leaves the
                        // overlay unrotated.
                        if (this.tickCounter == 512) {
                            overlay.rotate90();
                            overlay.rotate90();
                            overlay.rotate90();
                        } else if (this.tickCounter == 1024) {
                            overlay.rotate90();
                            overlay.rotate90();
                        } else if (this.tickCounter == 1536) {
                            overlay.rotate90();
                        }

                        // Both parts are non-null here: the posed model was checked above and the
                        // overlay was tested against null.
                        AnimatedModel[] parts = new AnimatedModel[]{result, overlay};
                        // The merged model starts empty; groupId is set to -1 so the first
                        // non-null part supplies it.
                        result = new AnimatedModel(0);
                        result.offsetX = 0;
                        result.offsetY = 0;
                        result.groupId = 0;
                        result.offsetZ = 0;
                        result.blended = false;
                        result.labels = new HashMap<>();
                        result.offsetX = 0;
                        result.offsetY = 0;
                        result.offsetZ = 0;
                        result.groupId = -1;

                        int index;
                        AnimatedModel part;
                        // Offsets are summed over both parts; for example parts at (10, 20, 0) and
                        // (0, 5, 0) give (10, 25, 0).
                        for (index = 0; index < 2; ++index) {
                            part = parts[index];
                            if (part != null) {
                                result.offsetX += part.offsetX;
                                result.offsetY += part.offsetY;
                                result.offsetZ += part.offsetZ;
                                if (result.groupId == -1) {
                                    result.groupId = part.groupId;
                                }
                            }
                        }

                        // The summed offsets go to setOffset, and the fields are then zeroed
                        // before the parts are added.
                        result.setOffset(result.offsetX, result.offsetY, result.offsetZ);
                        result.offsetX = 0;
                        result.offsetY = 0;
                        result.offsetZ = 0;

                        // The posed model is added first, then the overlay.
                        for (index = 0; index < 2; ++index) {
                            result.addModel(parts[index]);
                        }

                        // Reverse rotation: together with the turns above, each case totals four
                        // quarter turns.
                        if (this.tickCounter == 512) {
                            overlay.rotate90();
                        } else if (this.tickCounter == 1024) {
                            overlay.rotate90();
                            overlay.rotate90();
                        } else if (this.tickCounter == 1536) {
                            overlay.rotate90();
                            overlay.rotate90();
                            overlay.rotate90();
                        }

                        // Undoes the earlier translate, putting the shared overlay back at its
                        // stored coordinates for the next call.
                        overlay.translate(this.lastMouseX - this.tempX, this.baseY - this.tempY, this.lastMouseY - this.tempZ);
                    }
                }

                // Set on every successful path, whether or not an overlay was merged.
                result.blended = true;
                // A tint applies only when worldRegion is nonzero and the cycle is in
                // [lastActionId, pendingActionId); for example, with the window 100..110, cycle
                // 110 gets no tint.
                if (this.worldRegion != 0) {
                    cycle = GameClient.cycle;
                    if (cycle >= this.lastActionId && cycle < this.pendingActionId) {
                        result.tintA = this.worldFlags;
                        result.tintB = this.worldFlagsMask;
                        result.tintC = this.worldPlayerType;
                        result.tintMode = this.worldRegion;
                        // Narrowed to short, so values outside -32768..32767 wrap.
                        result.lightLevel = (short) originalOffsetY;
                        return result;
                    }
                }

                // Every path without a tint sets tintMode to 0, so a tint never shows outside its
                // window.
                result.tintMode = 0;
                return result;
            } else {
                return null;
            }
        }
    }

    @Override
    public final boolean isReady() {
        return this.model != null;
    }

    /**
     * Forces the next isInsideArea call to query again.
     */
    public final void resetAreaState() {
        this.areaState = DataType.UNKNOWN;
    }

    /**
     * Checks config slots 0, 1 and 3 (slot 2 is ignored) for the actor's name and caches the
     * answer until the next decode.
     */
    public final boolean isVisibleInRegion() {
        if (this.visibilityState == DataType.UNKNOWN) {
            for (int i = 0; i < 4; i++) {
                ConfigDefinition2 config;
                // The i != 2 test comes after indexOfName, so slot 2 is still searched but its
                // match is discarded.
                if ((config = GameClient.configDefinitions[i]) != null && config.indexOfName(this.position.rawName) != -1 && i != 2) {
                    this.visibilityState = DataType.YES;
                    break;
                }
            }

            // No matching slot, including the case where all four are null, leaves NO in the
            // cache.
            if (this.visibilityState != DataType.YES) {
                this.visibilityState = DataType.NO;
            }
        }

        return this.visibilityState == DataType.YES;
    }

    /**
     * Looks up the actor's name in the session's frames table and caches whether a matching entry
     * has a positive offsetX.
     */
    public final boolean hasMarker() {
        if (this.markerState == DataType.UNKNOWN) {
            CacheKey name = this.position;
            NodeTable markers = TlsSocket.sessionState.frames;
            RankedItem entry = (RankedItem) markers.get(name);
            // The normalized table is tried only when the direct lookup misses and the key reports
            // itself valid.
            if (entry == null && name.isValid()) {
                entry = (RankedItem) markers.byNormalized.get(name);
            }
            // An entry whose offsetX is 0 or negative counts as NO, the same as a missing entry.
            this.markerState = entry != null && entry.offsetX > 0 ? DataType.YES : DataType.NO;
        }

        return this.markerState == DataType.YES;
    }

    /**
     * Caches whether the name is contained in HttpResponse.logger.
     */
    public final boolean isInsideArea() {
        if (this.areaState == DataType.UNKNOWN) {
            // A null logger gives NO, and that NO is cached, so a logger set later is consulted
            // only after resetAreaState or a new decode.
            this.areaState = HttpResponse.logger != null && HttpResponse.logger.contains(this.position)
                ? DataType.YES : DataType.NO;
        }

        return this.areaState == DataType.YES;
    }

    /**
     * Fields are read in a fixed order and every optional part still reads its bytes, so any
     * change to the order or sizes misaligns every later field. The result is split between this
     * object's fields and the EntityModel handed to setParts last.
     */
    public final void decodeNpc(PacketBuffer buffer) {
        // Rewinding lets the same buffer be decoded again and makes the record always start at
        // byte 0.
        buffer.position = 0;

        // Passed to setParts unchanged as the appearance type.
        int appearanceType = buffer.readUnsignedByte();
        // Signed byte reads, so a stored 255 becomes -1.
        this.idleAnimId = buffer.readSignedByte();
        this.walkAnimId = buffer.readSignedByte();
        this.overlayHeight = 0;

        // Slots left unwritten stay 0, the same value used for an empty slot.
        int[] modelIds = new int[12];
        int replacementId = -1;
        // A slot is one byte 0 for empty, or two big-endian bytes; for example 0x02 0x10 gives
        // 528.
        for (int slot = 0; slot < 12; ++slot) {
            int high = buffer.readUnsignedByte();
            if (high == 0) {
                modelIds[slot] = 0;
            } else {
                // The high byte is shifted before the low byte is added, so ids run 256..65535 for
                // nonzero high bytes.
                int id = buffer.readUnsignedByte() + (high << 8);
                modelIds[slot] = id;
                // 0xFFFF in the first slot means the look is replaced by a single id
                if (slot == 0 && modelIds[0] == '\uffff') {
                    replacementId = buffer.readUnsignedShort();
                    // Breaking here leaves slots 1-11 at 0 and moves straight on to the next
                    // block.
                    break;
                }

                // Ids of 512 and up refer to loc types numbered id - 512; for example 528 loads
                // loc type 16 and takes its shadowRadius when that is nonzero.
                if (id >= 512) {
                    int radius = LocLoader.loadLocType(id - 512).shadowRadius;
                    if (radius != 0) {
                        this.overlayHeight = radius;
                    }
                }
            }
        }

        int[] extraIds;
        // The second twelve-slot block exists only for revision 213 and later; it uses the same
        // slot encoding but has no replacement marker and no loc lookup. Older revisions pass null
        // to setParts.
        if (GameClient.revision >= 213) {
            extraIds = new int[12];
            for (int slot = 0; slot < 12; ++slot) {
                int high = buffer.readUnsignedByte();
                if (high == 0) {
                    extraIds[slot] = 0;
                } else {
                    extraIds[slot] = buffer.readUnsignedByte() + (high << 8);
                }
            }
        } else {
            extraIds = null;
        }

        // One colour index per body part, each a row position in Orientation.lookupTable.
        int[] colorIndices = new int[5];

        for (int part = 0; part < 5; ++part) {
            int color = buffer.readUnsignedByte();
            // An unsigned byte is never negative, so only the upper bound matters; for example a
            // byte of 9 against a row of 8 entries is stored as 0.
            if (color < 0 || color >= Orientation.lookupTable[part].length) {
                color = 0;
            }

            colorIndices[part] = color;
        }

        // Each of these seven shorts uses 65535 to mean "none" and is stored as -1.
        lastWorldId = buffer.readUnsignedShort();
        if (lastWorldId == '\uffff') {
            lastWorldId = -1;
        }

        nextWorldId = buffer.readUnsignedShort();
        if (nextWorldId == '\uffff') {
            nextWorldId = -1;
        }

        // selectedWorld copies nextWorldId after its sentinel conversion, so it is -1 when
        // nextWorldId is.
        selectedWorld = nextWorldId;
        pendingWorld = buffer.readUnsignedShort();
        if (pendingWorld == '\uffff') {
            pendingWorld = -1;
        }

        worldLoadState = buffer.readUnsignedShort();
        if (worldLoadState == '\uffff') {
            worldLoadState = -1;
        }

        worldPingState = buffer.readUnsignedShort();
        if (worldPingState == '\uffff') {
            worldPingState = -1;
        }

        worldCount = buffer.readUnsignedShort();
        if (worldCount == '\uffff') {
            worldCount = -1;
        }

        maxWorldCount = buffer.readUnsignedShort();
        if (maxWorldCount == '\uffff') {
            maxWorldCount = -1;
        }

        // The name is wrapped with the shared comparator cache; the three cached lookups all key
        // on this object.
        this.position = new CacheKey(buffer.readStringRaw(), SortColumn.comparatorCache);
        this.facing = buffer.readUnsignedByte();
        this.spotAnimId = buffer.readUnsignedByte();
        this.spotAnimHeight = buffer.readUnsignedByte();
        // All three caches depend on position, so they are reset right after it changes.
        this.markerState = DataType.UNKNOWN;
        this.areaState = DataType.UNKNOWN;
        this.visibilityState = DataType.UNKNOWN;
        // Only for the actor held in SessionData.viewState, its raw name is also copied to
        // SslSessionWrapper.cachedName.
        if (this == SessionData.viewState) {
            SslSessionWrapper.cachedName = this.position.rawName;
        }

        this.varpId = buffer.readUnsignedByte();
        // the level an NPC's menu entry and the interface conditions compare with
        this.combatLevel = this.varpId;
        this.varpValue = buffer.readUnsignedShort();
        // Only a byte equal to 1 enables the name; 0 or 2 leaves it off.
        this.showName = buffer.readUnsignedByte() == 1;
        // Render mode 0 with display level 2 or higher hides the name whatever the record says.
        if (GameClient.renderMode == 0 && GameClient.displayLevel >= 2) {
            this.showName = false;
        }

        // Bit 15 is the dirty flag; bits 12 down to 1 mark override records for slots 0 to 11,
        // because slot s tests bit 12 - s.
        int overrideMask = buffer.readUnsignedShort();
        boolean dirty = (overrideMask >> 15 & 1) == 1;
        ColorOverride[] overrides = null;
        // A mask of 0 or exactly 0x8000 (dirty only) reads no override records and leaves
        // overrides null. For example 0x9000 sets dirty and reads one record, for slot 0.
        if (overrideMask > 0 && overrideMask != 32768) {
            overrides = new ColorOverride[12];

            for (int slot = 0; slot < 12; ++slot) {
                // Records appear in slot order, one for each set bit, so their order in the buffer
                // must match this loop.
                if ((overrideMask >> 12 - slot & 1) == 1) {
                    // Removes the 512 offset used for loc ids in the slot encoding.
                    int locId = modelIds[slot] - 512;
                    // Bit 0 means colour replacements follow and bit 1 texture replacements; the
                    // colour block is read first.
                    int flags = buffer.readUnsignedByte();
                    boolean hasColors = (flags & 1) != 0;
                    boolean hasTextures = (flags & 2) != 0;
                    ColorOverride override = new ColorOverride();
                    EntityDef def = LocLoader.loadLocType(locId);

                    short[] source;
                    int length;
                    // The definition's arrays are copied into new arrays, so the edits below
                    // change only this override and leave the definition as it was.
                    if ((source = def.colorTo) != null) {
                        override.colors = new short[length = source.length];
                        System.arraycopy(source, 0, override.colors, 0, length);
                    }

                    if ((source = def.textureTo) != null) {
                        override.textures = new short[length = source.length];
                        System.arraycopy(source, 0, override.textures, 0, length);
                    }

                    if (hasColors) {
                        // One byte holds two 4-bit indices, and each index other than 15 is
                        // followed by a short. For example 0xF1 gives indices {1, 15}, so one
                        // short is read and written to colors[1].
                        int packed = buffer.readUnsignedByte();
                        int[] indices = new int[]{packed & 15, packed >> 4 & 15};
                        // Values are written only when the definition has exactly two colours, but
                        // the shorts are still read otherwise so the buffer stays aligned.
                        boolean replaceColors = override.colors != null && 2 == override.colors.length;

                        // The same index-and-value scheme is used for textures below.
                        for (int k = 0; k < 2; ++k) {
                            if (indices[k] != 15) {
                                short value = (short) buffer.readUnsignedShort();
                                if (replaceColors) {
                                    override.colors[indices[k]] = value;
                                }
                            }
                        }
                    }

                    if (hasTextures) {
                        int packed = buffer.readUnsignedByte();
                        int[] indices = new int[]{packed & 15, packed >> 4 & 15};
                        boolean replaceTextures = override.textures != null && 2 == override.textures.length;

                        for (int k = 0; k < 2; ++k) {
                            if (indices[k] != 15) {
                                short value = (short) buffer.readUnsignedShort();
                                if (replaceTextures) {
                                    override.textures[indices[k]] = value;
                                }
                            }
                        }
                    }

                    overrides[slot] = override;
                }
            }
        }

        // Exactly three raw strings are read, replacing all entries of desc.
        for (int i = 0; i < 3; ++i) {
            String line = buffer.readStringRaw();
            this.desc[i] = line;
        }

        // Stored in the EntityModel and passed on to its getModel when the frame is built.
        int animFrame = buffer.readUnsignedByte();
        // The EntityModel is created once and reused; each decode overwrites its overrides, dirty
        // flag, frame and parts.
        if (this.model == null) {
            this.model = new EntityModel();
        }

        EntityModel entityModel = this.model;
        entityModel.recolorOverrides = overrides;
        entityModel.dirty = dirty;
        entityModel.animFrame = animFrame;
        // Called after the other EntityModel fields are set, with the extra ids, base ids,
        // colours, type and replacement id gathered above.
        entityModel.setParts(extraIds, modelIds, colorIndices, appearanceType, replacementId);
    }

    /**
     * Queues a move toward a tile. The target and the newest queued tile must both lie in 0..103
     * on each axis, or the actor teleports. In FAST mode, when the actor's whole footprint fits
     * inside the margin, a breadth-first search adds turn points before the target itself is
     * queued.
     */
    public final void moveTo(int targetX, int targetY, MoveMode mode) {
        // A cursor state whose definition has scaleY 1 is dropped whenever the actor moves.
        if (cursorState != -1 && DefinitionArchive.getDefinition(cursorState).scaleY == 1) {
            cursorState = -1;
        }

        // These four inherited fields are reset on every call, including calls that end in a
        // teleport.
        loginPending = false;
        pendingFaceDir = -1;
        hoveredField = -1;
        clickedField = -1;
        // The bounds fit a 104-tile square; for example targetX 104 falls through to teleport.
        if (targetX >= 0 && targetX < 104 && targetY >= 0 && targetY < 104) {
            // Index 0 of the queue is the newest waypoint, so a new path starts where the queued
            // movement ends, not at the drawn position.
            int startX = scriptIntStack[0];
            if (startX >= 0 && startX < 104) {
                int startY = scriptIntSlots[0];
                if (startY >= 0 && startY < 104) {
                    // Other modes, and FAST moves whose footprint is too near the edge, skip the
                    // search and queue only the target tile.
                    if (mode == MoveMode.FAST) {
                        // The margin equals the footprint size; for size 2 every start and target
                        // coordinate must lie in 2..101.
                        int margin = getSize();
                        int limit = 104 - margin;
                        if (startX >= margin && startX < limit && startY >= margin && startY < limit
                                && targetX >= margin && targetX < limit && targetY >= margin && targetY < limit) {
                            SessionData pathSession = GameClient.pathSession;
                            int size = getSize();
                            Platform target = GameClient.pathTarget;
                            target.targetX = targetX;
                            target.targetY = targetY;
                            target.sizeX = 1;
                            target.sizeY = 1;
                            SessionData floor = GameClient.collisionMaps[this.floorLevel];
                            int[] pathX = GameClient.pathX;
                            int[] pathY = GameClient.pathY;
                            // The search grids and queues are shared through pathSession and
                            // reused on each call, so this method is not reentrant.
                            TileCache cache = ((TileCache[]) pathSession.data)[0];
                            int[][] directions = cache.valuesA;
                            int[][] costs = cache.valuesB;

                            // Direction 0 marks a cell as unvisited; cost 99999999 marks it as
                            // unreached, which the fallback below rejects with its cost < 100
                            // test.
                            for (int gx = 0; gx < directions.length; gx++) {
                                for (int gy = 0; gy < directions[gx].length; gy++) {
                                    directions[gx][gy] = 0;
                                    costs[gx][gy] = 99999999;
                                }
                            }

                            int gridWidth = directions.length;
                            int gridHeight = directions[0].length;
                            int mask = cache.mask;
                            int[] queueY = cache.data;
                            int[] queueX = cache.keys;
                            // The grid is centred on the start tile. For a 128-wide grid and
                            // startX 50, centerX is 64 and originX is -14, so global x maps to
                            // local x + 14.
                            int centerX = gridWidth >> 1;
                            int centerY = gridHeight >> 1;
                            int originX = startX - centerX;
                            int originY = startY - centerY;
                            // Marking the start nonzero keeps it from being queued again; the
                            // backtrace stops on reaching the start and never follows this value.
                            directions[centerX][centerY] = 99;
                            costs[centerX][centerY] = 0;
                            queueX[0] = startX;
                            queueY[0] = startY;
                            int[][] flags = (int[][]) floor.data;
                            int currentX = startX;
                            int currentY = startY;
                            // head == tail means the queue is empty; both indices wrap by ANDing
                            // with mask.
                            int head = 0;
                            int tail = 1;
                            boolean found = false;

                            // Breadth-first search over the collision flags, sized to the actor's footprint
                            while (head != tail) {
                                currentX = queueX[head];
                                currentY = queueY[head];
                                // The tile's index moves on before its neighbours are added, so
                                // the neighbours go in behind any tiles already waiting.
                                head = head + 1 & mask;
                                int localX = currentX - originX;
                                int localY = currentY - originY;
                                // On success currentX and currentY hold the target, which becomes
                                // the end of the path.
                                if (currentX == target.targetX && currentY == target.targetY) {
                                    found = true;
                                    break;
                                }

                                // Every step, straight or diagonal, costs 1, so cost is the step
                                // count from the start.
                                int cost = costs[localX][localY] + 1;
                                // The three branches test the same eight moves; they differ only
                                // in which cells along the footprint's leading edge must be free.
                                if (size == 1) {
                                    // Each direction code records how to walk back: 2 means step
                                    // back east, 8 west, 1 north (+y) and 4 south (-y). Diagonals
                                    // combine two codes, such as 3 = 2 | 1 for a tile reached at
                                    // (x-1, y-1).
                                    if (localX > 0 && directions[localX - 1][localY] == 0
                                            && (flags[currentX - 1][currentY] & 0x1240108) == 0) {
                                        queueX[tail] = currentX - 1;
                                        queueY[tail] = currentY;
                                        tail = tail + 1 & mask;
                                        directions[localX - 1][localY] = 2;
                                        costs[localX - 1][localY] = cost;
                                    }

                                    if (localX < gridWidth - 1 && directions[localX + 1][localY] == 0
                                            && (flags[currentX + 1][currentY] & 0x1240180) == 0) {
                                        queueX[tail] = currentX + 1;
                                        queueY[tail] = currentY;
                                        tail = tail + 1 & mask;
                                        directions[localX + 1][localY] = 8;
                                        costs[localX + 1][localY] = cost;
                                    }

                                    if (localY > 0 && directions[localX][localY - 1] == 0
                                            && (flags[currentX][currentY - 1] & 0x1240102) == 0) {
                                        queueX[tail] = currentX;
                                        queueY[tail] = currentY - 1;
                                        tail = tail + 1 & mask;
                                        directions[localX][localY - 1] = 1;
                                        costs[localX][localY - 1] = cost;
                                    }

                                    if (localY < gridHeight - 1 && directions[localX][localY + 1] == 0
                                            && (flags[currentX][currentY + 1] & 0x1240120) == 0) {
                                        queueX[tail] = currentX;
                                        queueY[tail] = currentY + 1;
                                        tail = tail + 1 & mask;
                                        directions[localX][localY + 1] = 4;
                                        costs[localX][localY + 1] = cost;
                                    }

                                    // A diagonal is allowed only when the corner tile and both
                                    // orthogonal neighbours are passable, so the path never cuts a
                                    // corner.
                                    if (localX > 0 && localY > 0 && directions[localX - 1][localY - 1] == 0
                                            && (flags[currentX - 1][currentY - 1] & 0x124010e) == 0
                                            && (flags[currentX - 1][currentY] & 0x1240108) == 0
                                            && (flags[currentX][currentY - 1] & 0x1240102) == 0) {
                                        queueX[tail] = currentX - 1;
                                        queueY[tail] = currentY - 1;
                                        tail = tail + 1 & mask;
                                        directions[localX - 1][localY - 1] = 3;
                                        costs[localX - 1][localY - 1] = cost;
                                    }

                                    if (localX < gridWidth - 1 && localY > 0 && directions[localX + 1][localY - 1] == 0
                                            && (flags[currentX + 1][currentY - 1] & 0x1240183) == 0
                                            && (flags[currentX + 1][currentY] & 0x1240180) == 0
                                            && (flags[currentX][currentY - 1] & 0x1240102) == 0) {
                                        queueX[tail] = currentX + 1;
                                        queueY[tail] = currentY - 1;
                                        tail = tail + 1 & mask;
                                        directions[localX + 1][localY - 1] = 9;
                                        costs[localX + 1][localY - 1] = cost;
                                    }

                                    if (localX > 0 && localY < gridHeight - 1 && directions[localX - 1][localY + 1] == 0
                                            && (flags[currentX - 1][currentY + 1] & 0x1240138) == 0
                                            && (flags[currentX - 1][currentY] & 0x1240108) == 0
                                            && (flags[currentX][currentY + 1] & 0x1240120) == 0) {
                                        queueX[tail] = currentX - 1;
                                        queueY[tail] = currentY + 1;
                                        tail = tail + 1 & mask;
                                        directions[localX - 1][localY + 1] = 6;
                                        costs[localX - 1][localY + 1] = cost;
                                    }

                                    if (localX < gridWidth - 1 && localY < gridHeight - 1 && directions[localX + 1][localY + 1] == 0
                                            && (flags[currentX + 1][currentY + 1] & 0x12401e0) == 0
                                            && (flags[currentX + 1][currentY] & 0x1240180) == 0
                                            && (flags[currentX][currentY + 1] & 0x1240120) == 0) {
                                        queueX[tail] = currentX + 1;
                                        queueY[tail] = currentY + 1;
                                        tail = tail + 1 & mask;
                                        directions[localX + 1][localY + 1] = 12;
                                        costs[localX + 1][localY + 1] = cost;
                                    }
                                } else if (size == 2) {
                                    if (localX > 0 && directions[localX - 1][localY] == 0
                                            && (flags[currentX - 1][currentY] & 0x124010e) == 0
                                            && (flags[currentX - 1][currentY + 1] & 0x1240138) == 0) {
                                        queueX[tail] = currentX - 1;
                                        queueY[tail] = currentY;
                                        tail = tail + 1 & mask;
                                        directions[localX - 1][localY] = 2;
                                        costs[localX - 1][localY] = cost;
                                    }

                                    // The far edge starts at currentX + 2, the column just past
                                    // the footprint.
                                    if (localX < gridWidth - 2 && directions[localX + 1][localY] == 0
                                            && (flags[currentX + 2][currentY] & 0x1240183) == 0
                                            && (flags[currentX + 2][currentY + 1] & 0x12401e0) == 0) {
                                        queueX[tail] = currentX + 1;
                                        queueY[tail] = currentY;
                                        tail = tail + 1 & mask;
                                        directions[localX + 1][localY] = 8;
                                        costs[localX + 1][localY] = cost;
                                    }

                                    if (localY > 0 && directions[localX][localY - 1] == 0
                                            && (flags[currentX][currentY - 1] & 0x124010e) == 0
                                            && (flags[currentX + 1][currentY - 1] & 0x1240183) == 0) {
                                        queueX[tail] = currentX;
                                        queueY[tail] = currentY - 1;
                                        tail = tail + 1 & mask;
                                        directions[localX][localY - 1] = 1;
                                        costs[localX][localY - 1] = cost;
                                    }

                                    if (localY < gridHeight - 2 && directions[localX][localY + 1] == 0
                                            && (flags[currentX][currentY + 2] & 0x1240138) == 0
                                            && (flags[currentX + 1][currentY + 2] & 0x12401e0) == 0) {
                                        queueX[tail] = currentX;
                                        queueY[tail] = currentY + 1;
                                        tail = tail + 1 & mask;
                                        directions[localX][localY + 1] = 4;
                                        costs[localX][localY + 1] = cost;
                                    }

                                    if (localX > 0 && localY > 0 && directions[localX - 1][localY - 1] == 0
                                            && (flags[currentX - 1][currentY] & 0x124013e) == 0
                                            && (flags[currentX - 1][currentY - 1] & 0x124010e) == 0
                                            && (flags[currentX][currentY - 1] & 0x124018f) == 0) {
                                        queueX[tail] = currentX - 1;
                                        queueY[tail] = currentY - 1;
                                        tail = tail + 1 & mask;
                                        directions[localX - 1][localY - 1] = 3;
                                        costs[localX - 1][localY - 1] = cost;
                                    }

                                    if (localX < gridWidth - 2 && localY > 0 && directions[localX + 1][localY - 1] == 0
                                            && (flags[currentX + 1][currentY - 1] & 0x124018f) == 0
                                            && (flags[currentX + 2][currentY - 1] & 0x1240183) == 0
                                            && (flags[currentX + 2][currentY] & 0x12401e3) == 0) {
                                        queueX[tail] = currentX + 1;
                                        queueY[tail] = currentY - 1;
                                        tail = tail + 1 & mask;
                                        directions[localX + 1][localY - 1] = 9;
                                        costs[localX + 1][localY - 1] = cost;
                                    }

                                    if (localX > 0 && localY < gridHeight - 2 && directions[localX - 1][localY + 1] == 0
                                            && (flags[currentX - 1][currentY + 1] & 0x124013e) == 0
                                            && (flags[currentX - 1][currentY + 2] & 0x1240138) == 0
                                            && (flags[currentX][currentY + 2] & 0x12401f8) == 0) {
                                        queueX[tail] = currentX - 1;
                                        queueY[tail] = currentY + 1;
                                        tail = tail + 1 & mask;
                                        directions[localX - 1][localY + 1] = 6;
                                        costs[localX - 1][localY + 1] = cost;
                                    }

                                    if (localX < gridWidth - 2 && localY < gridHeight - 2 && directions[localX + 1][localY + 1] == 0
                                            && (flags[currentX + 1][currentY + 2] & 0x12401f8) == 0
                                            && (flags[currentX + 2][currentY + 2] & 0x12401e0) == 0
                                            && (flags[currentX + 2][currentY + 1] & 0x12401e3) == 0) {
                                        queueX[tail] = currentX + 1;
                                        queueY[tail] = currentY + 1;
                                        tail = tail + 1 & mask;
                                        directions[localX + 1][localY + 1] = 12;
                                        costs[localX + 1][localY + 1] = cost;
                                    }
                                } else {
                                    if (localX > 0 && directions[localX - 1][localY] == 0
                                            && (flags[currentX - 1][currentY] & 0x124010e) == 0
                                            && (flags[currentX - 1][currentY + size - 1] & 0x1240138) == 0) {
                                        boolean blocked = false;
                                        // For size 3 this loop checks one middle cell, currentY +
                                        // 1.
                                        for (int k = 1; k < size - 1; k++) {
                                            if ((flags[currentX - 1][currentY + k] & 0x124013e) != 0) {
                                                blocked = true;
                                                break;
                                            }
                                        }
                                        if (!blocked) {
                                            queueX[tail] = currentX - 1;
                                            queueY[tail] = currentY;
                                            tail = tail + 1 & mask;
                                            directions[localX - 1][localY] = 2;
                                            costs[localX - 1][localY] = cost;
                                        }
                                    }

                                    if (localX < gridWidth - size && directions[localX + 1][localY] == 0
                                            && (flags[currentX + size][currentY] & 0x1240183) == 0
                                            && (flags[currentX + size][currentY + size - 1] & 0x12401e0) == 0) {
                                        boolean blocked = false;
                                        for (int k = 1; k < size - 1; k++) {
                                            if ((flags[currentX + size][currentY + k] & 0x12401e3) != 0) {
                                                blocked = true;
                                                break;
                                            }
                                        }
                                        if (!blocked) {
                                            queueX[tail] = currentX + 1;
                                            queueY[tail] = currentY;
                                            tail = tail + 1 & mask;
                                            directions[localX + 1][localY] = 8;
                                            costs[localX + 1][localY] = cost;
                                        }
                                    }

                                    if (localY > 0 && directions[localX][localY - 1] == 0
                                            && (flags[currentX][currentY - 1] & 0x124010e) == 0
                                            && (flags[currentX + size - 1][currentY - 1] & 0x1240183) == 0) {
                                        boolean blocked = false;
                                        for (int k = 1; k < size - 1; k++) {
                                            if ((flags[currentX + k][currentY - 1] & 0x124018f) != 0) {
                                                blocked = true;
                                                break;
                                            }
                                        }
                                        if (!blocked) {
                                            queueX[tail] = currentX;
                                            queueY[tail] = currentY - 1;
                                            tail = tail + 1 & mask;
                                            directions[localX][localY - 1] = 1;
                                            costs[localX][localY - 1] = cost;
                                        }
                                    }

                                    if (localY < gridHeight - size && directions[localX][localY + 1] == 0
                                            && (flags[currentX][currentY + size] & 0x1240138) == 0
                                            && (flags[currentX + size - 1][currentY + size] & 0x12401e0) == 0) {
                                        boolean blocked = false;
                                        for (int k = 1; k < size - 1; k++) {
                                            if ((flags[currentX + k][currentY + size] & 0x12401f8) != 0) {
                                                blocked = true;
                                                break;
                                            }
                                        }
                                        if (!blocked) {
                                            queueX[tail] = currentX;
                                            queueY[tail] = currentY + 1;
                                            tail = tail + 1 & mask;
                                            directions[localX][localY + 1] = 4;
                                            costs[localX][localY + 1] = cost;
                                        }
                                    }

                                    // Diagonal moves check both leading edges together, size - 1
                                    // cells each, after the corner cell.
                                    if (localX > 0 && localY > 0 && directions[localX - 1][localY - 1] == 0
                                            && (flags[currentX - 1][currentY - 1] & 0x124010e) == 0) {
                                        boolean blocked = false;
                                        for (int k = 1; k < size; k++) {
                                            if ((flags[currentX - 1][currentY - 1 + k] & 0x124013e) != 0
                                                    || (flags[currentX - 1 + k][currentY - 1] & 0x124018f) != 0) {
                                                blocked = true;
                                                break;
                                            }
                                        }
                                        if (!blocked) {
                                            queueX[tail] = currentX - 1;
                                            queueY[tail] = currentY - 1;
                                            tail = tail + 1 & mask;
                                            directions[localX - 1][localY - 1] = 3;
                                            costs[localX - 1][localY - 1] = cost;
                                        }
                                    }

                                    if (localX < gridWidth - size && localY > 0 && directions[localX + 1][localY - 1] == 0
                                            && (flags[currentX + size][currentY - 1] & 0x1240183) == 0) {
                                        boolean blocked = false;
                                        for (int k = 1; k < size; k++) {
                                            if ((flags[currentX + size][currentY - 1 + k] & 0x12401e3) != 0
                                                    || (flags[currentX + k][currentY - 1] & 0x124018f) != 0) {
                                                blocked = true;
                                                break;
                                            }
                                        }
                                        if (!blocked) {
                                            queueX[tail] = currentX + 1;
                                            queueY[tail] = currentY - 1;
                                            tail = tail + 1 & mask;
                                            directions[localX + 1][localY - 1] = 9;
                                            costs[localX + 1][localY - 1] = cost;
                                        }
                                    }

                                    if (localX > 0 && localY < gridHeight - size && directions[localX - 1][localY + 1] == 0
                                            && (flags[currentX - 1][currentY + size] & 0x1240138) == 0) {
                                        boolean blocked = false;
                                        for (int k = 1; k < size; k++) {
                                            if ((flags[currentX - 1][currentY + k] & 0x124013e) != 0
                                                    || (flags[currentX - 1 + k][currentY + size] & 0x12401f8) != 0) {
                                                blocked = true;
                                                break;
                                            }
                                        }
                                        if (!blocked) {
                                            queueX[tail] = currentX - 1;
                                            queueY[tail] = currentY + 1;
                                            tail = tail + 1 & mask;
                                            directions[localX - 1][localY + 1] = 6;
                                            costs[localX - 1][localY + 1] = cost;
                                        }
                                    }

                                    if (localX < gridWidth - size && localY < gridHeight - size && directions[localX + 1][localY + 1] == 0
                                            && (flags[currentX + size][currentY + size] & 0x12401e0) == 0) {
                                        boolean blocked = false;
                                        for (int k = 1; k < size; k++) {
                                            if ((flags[currentX + k][currentY + size] & 0x12401f8) != 0
                                                    || (flags[currentX + size][currentY + k] & 0x12401e3) != 0) {
                                                blocked = true;
                                                break;
                                            }
                                        }
                                        if (!blocked) {
                                            queueX[tail] = currentX + 1;
                                            queueY[tail] = currentY + 1;
                                            tail = tail + 1 & mask;
                                            directions[localX + 1][localY + 1] = 12;
                                            costs[localX + 1][localY + 1] = cost;
                                        }
                                    }
                                }
                            }

                            // Stores the last dequeued tile: the target on success, otherwise the
                            // final tile the search reached.
                            cache.size = currentX;
                            cache.used = currentY;

                            int endX = cache.size;
                            int endY = cache.used;
                            boolean reachable = true;
                            // When the target was never dequeued, the end point is taken from the
                            // closest reached tile near the target instead.
                            if (!found) {
                                // Target not reached: pick the nearest visited tile within 10 tiles of it
                                int destX = target.targetX;
                                int destY = target.targetY;
                                int destWidth = target.sizeX;
                                int destHeight = target.sizeY;
                                int bestDistance = Integer.MAX_VALUE;
                                int bestCost = Integer.MAX_VALUE;
                                // Scans a 21 x 21 square centred on the target, clipped to the
                                // grid.
                                for (int tileX = destX - 10; tileX <= destX + 10; tileX++) {
                                    for (int tileY = destY - 10; tileY <= destY + 10; tileY++) {
                                        int localX = tileX - originX;
                                        int localY = tileY - originY;
                                        if (localX >= 0 && localY >= 0 && localX < gridWidth && localY < gridHeight) {
                                            int cost = costs[localX][localY];
                                            // Only tiles reached within 99 steps qualify;
                                            // unreached cells still hold 99999999.
                                            if (cost < 100) {
                                                int dx;
                                                // Distance is measured to the target rectangle's
                                                // nearest edge, which for the 1 x 1 target used here
                                                // is the target tile.
                                                if (tileX < destX) {
                                                    dx = destX - tileX;
                                                } else if (tileX > destX + destWidth - 1) {
                                                    dx = tileX - (destX + destWidth - 1);
                                                } else {
                                                    dx = 0;
                                                }

                                                int dy;
                                                if (tileY < destY) {
                                                    dy = destY - tileY;
                                                } else if (tileY > destHeight + destY - 1) {
                                                    dy = tileY - (destHeight + destY - 1);
                                                } else {
                                                    dy = 0;
                                                }

                                                // Squared distance avoids a square root. For target
                                                // (50, 50) and tile (47, 52), dx is 3, dy is 2 and
                                                // the distance is 13.
                                                int distance = dy * dy + dx * dx;
                                                // A tie in distance goes to the tile reached in
                                                // fewer steps.
                                                if (distance < bestDistance || distance == bestDistance && cost < bestCost) {
                                                    bestDistance = distance;
                                                    endY = tileY;
                                                    bestCost = cost;
                                                    endX = tileX;
                                                }
                                            }
                                        }
                                    }
                                }

                                // No tile qualified, so no intermediate steps are queued; the
                                // target is still queued below.
                                if (bestDistance == Integer.MAX_VALUE) {
                                    reachable = false;
                                }
                            }

                            int steps;
                            // steps of -1 or 0 both skip the loop that queues intermediate steps.
                            if (!reachable) {
                                steps = -1;
                            } else if (endX != startX || endY != startY) {
                                // Walk the direction grid back to the start, recording each turn
                                queueX[0] = endX;
                                queueY[0] = endY;
                                // The queues are reused as a list of turn points, starting with
                                // the end tile; a tile is recorded only where the direction
                                // changes, so a straight run becomes one waypoint.
                                int direction = directions[endX - originX][endY - originY];
                                int previousDirection = direction;
                                int count = 1;
                                while (endX != startX || endY != startY) {
                                    if (direction != previousDirection) {
                                        queueX[count] = endX;
                                        queueY[count] = endY;
                                        count++;
                                        previousDirection = direction;
                                    }

                                    // x and y are adjusted separately, so a diagonal code moves
                                    // one step on each axis.
                                    if ((direction & 2) != 0) {
                                        endX++;
                                    } else if ((direction & 8) != 0) {
                                        endX--;
                                    }

                                    if ((direction & 1) != 0) {
                                        endY++;
                                    } else if ((direction & 4) != 0) {
                                        endY--;
                                    }

                                    direction = directions[endX - originX][endY - originY];
                                }

                                // The turn points are copied in reverse into pathX and pathY,
                                // nearest-to-start first; the start tile itself is never included.
                                steps = 0;
                                while (count-- > 0) {
                                    pathX[steps] = queueX[count];
                                    pathY[steps] = queueY[count];
                                    steps++;
                                    // The copy stops at pathX.length and drops the points nearest
                                    // the end.
                                    if (steps >= pathX.length) {
                                        break;
                                    }
                                }
                            } else {
                                pathX[0] = endX;
                                pathY[0] = endY;
                                steps = 0;
                            }

                            // The last path entry is the end tile and is left out; the requested
                            // target queued next takes its place, even when the search ended
                            // elsewhere.
                            if (steps >= 1) {
                                for (int i = 0; i < steps - 1; i++) {
                                    this.pushStep(GameClient.pathX[i], GameClient.pathY[i], MoveMode.FAST);
                                }
                            }
                        }
                    }

                    // Pushed last so the target ends up at index 0, the newest entry, ahead of
                    // every turn point pushed before it.
                    this.pushStep(targetX, targetY, mode);
                    return;
                }
            }
        }

        // Reached when the target or the newest queued tile lies outside 0..103.
        this.teleport(targetX, targetY);
    }

    /**
     * Inserts a waypoint at index 0 and shifts older entries up; scriptStackTop is the index of
     * the oldest entry kept.
     */
    public final void pushStep(int tileX, int tileY, MoveMode mode) {
        // The queue holds at most ten entries; once full, each push drops the entry at index 9,
        // the oldest.
        if (scriptStackTop < 9) {
            ++scriptStackTop;
        }

        // Copies from the top down so no entry is overwritten before it has moved.
        for (int index = scriptStackTop; index > 0; --index) {
            scriptIntStack[index] = scriptIntStack[index - 1];
            scriptIntSlots[index] = scriptIntSlots[index - 1];
            scriptObjectStack[index] = scriptObjectStack[index - 1];
        }

        // The new tile becomes the newest entry, which moveTo reads as the start of its next
        // search.
        scriptIntStack[0] = tileX;
        scriptIntSlots[0] = tileY;
        scriptObjectStack[0] = mode;
    }

    /**
     * Clears the queue to a single waypoint and places the actor at once at the centre of its
     * footprint.
     */
    public final void teleport(int tileX, int tileY) {
        // The queue then holds one entry, at index 0.
        scriptStackTop = 0;
        scriptArgDepth = 0;
        scriptLocalDepth = 0;
        scriptIntStack[0] = tileX;
        scriptIntSlots[0] = tileY;
        int size = getSize();
        // Each tile is 128 units wide.
        int x = scriptIntStack[0] * 128;
        int y = scriptIntSlots[0] * 128;
        // Adding size * 64 centres the footprint. For example tile (10, 20) gives (1344, 2624) at
        // size 1 and (1408, 2688) at size 2.
        this.lastMouseX = x + size * 64;
        this.lastMouseY = y + size * 64;
    }

    /**
     * Returns 1 unless the model has an override id other than -1, in which case the size comes
     * from that definition; moveTo, the search and teleport all use it.
     */
    public final int getSize() {
        return this.model != null && this.model.overrideId != -1 ? Mode.loadDefinition(this.model.overrideId).size : 1;
    }

}
