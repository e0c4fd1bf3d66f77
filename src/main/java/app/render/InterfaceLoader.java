/*
 * Decodes interface components from archive groups on demand and runs a small set of script
 * opcodes against them. A component id packs the group in its high 16 bits and the file in its low
 * 16 bits, and components are stored as components[group][file]. getComponentById calls loadGroup
 * when the slot it needs is empty. loadGroup decodes each file of the group in one of two layouts,
 * chosen by the file's first byte, and can then attach a label from fontArchive and record it in
 * idMap. The static loaded array marks groups already decoded, and unloadGroup clears both the
 * slots and the flag so the group can be decoded again.
 */
package app.render;

import java.util.HashMap;

public final class InterfaceLoader {
    /**
     * One row per archive group. A row stays null until loadGroup sizes it to that group's file
     * count.
     */
    public final SpriteFrame[][] components;
    /**
     * Static, so it is shared by every instance. Each constructor call replaces it with a fresh
     * array sized for the new archive.
     */
    public static boolean[] loaded;
    /**
     * Maps a component's label text to its group id. Two components with the same label leave the
     * last one decoded in the map.
     */
    public final HashMap idMap = new HashMap();
    public DownloadChunk archive;
    public DownloadChunk modelArchive;
    public DownloadChunk spriteArchive;
    public DownloadChunk textureArchive;
    public DownloadChunk fontArchive;
    public final NodeCache largeCache = new NodeCache(200, 0);
    public final NodeCache mediumCache = new NodeCache(50, 0);
    public final NodeCache smallCache = new NodeCache(20, 0);
    public final NodeCache tinyCache = new NodeCache(8, 0);
    public final LruCache lruCache = new LruCache(10);
    public final LruCache secondaryLruCache = new LruCache(10);

    public InterfaceLoader(DownloadChunk archive, DownloadChunk modelArchive, DownloadChunk spriteArchive, DownloadChunk textureArchive, DownloadChunk fontArchive) {
        int groupCount = 0;

        if (archive != null) {
            this.archive = archive;
            this.modelArchive = modelArchive;
            this.spriteArchive = spriteArchive;
            this.textureArchive = textureArchive;
            this.fontArchive = fontArchive;
            // The group count is the number of entries in the archive's fileData. With a null
            // archive it stays 0, both arrays are empty, and every archive field stays null.
            groupCount = this.archive.fileData.length;
        }

        this.components = new SpriteFrame[groupCount][];
        loaded = new boolean[groupCount];
    }

    /**
     * Returns true only when every stored condition passes, and false when the component has no
     * conditions at all. Condition i compares SortComparator.evaluateScript(component, i) against
     * timings[i]. For example, type 2 with target 5 passes for value 3 but fails for value 5.
     * timings must be at least as long as keyFrames, and loadGroup allocates both with the same
     * count.
     */
    public static final boolean checkConditions(SpriteFrame component) {
        if (component.keyFrames != null) {
            // condition types: 2 less-than, 3 greater-than, 4 not-equal, otherwise equal
            for (int i = 0; i < component.keyFrames.length; ++i) {
                int value = SortComparator.evaluateScript(component, i);
                int target = component.timings[i];
                if (component.keyFrames[i] == 2) {
                    if (value >= target) {
                        return false;
                    }
                } else if (component.keyFrames[i] == 3) {
                    if (value <= target) {
                        return false;
                    }
                } else if (component.keyFrames[i] == 4) {
                    if (target == value) {
                        return false;
                    }
                } else if (target != value) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 1 when the opcode was handled and 2 when it was not; 1002 and 1004 are among the
     * unhandled codes. Opcodes 2000 and above act on a component whose id is popped from the
     * spriteIds stack, and they are shifted down into the 1000 range, so 2001 behaves like 1001.
     * Below 2000 the target is primaryFont or secondaryFont, chosen by primary, and componentId
     * stays -1.
     */
    public static int executeScriptOp(int opcode, boolean primary) {
        SpriteFrame component;
        int componentId;
        if (opcode >= 2000) {
            opcode -= 1000;
            // The component id is popped before the operands, so it must be on top of the stack,
            // above them.
            componentId = RegionLoader.spriteIds[--ScriptState.stackPointer];
            component = World.interfaceLoader.getComponentById(componentId);
        } else {
            component = primary ? RegionLoader.primaryFont : RegionLoader.secondaryFont;
            componentId = -1;
        }

        if (opcode == 1000) {
            // Drops four slots and reads them upward, so the value pushed first becomes offsetX
            // and the value pushed last becomes endTick.
            ScriptState.stackPointer -= 4;
            component.offsetX = RegionLoader.spriteIds[ScriptState.stackPointer];
            component.offsetY = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            component.startTick = RegionLoader.spriteIds[ScriptState.stackPointer + 2];
            component.endTick = RegionLoader.spriteIds[ScriptState.stackPointer + 3];
            Renderer.markDirty(component);
            GlyphRun.sharedSlot.getClass();
            GameClient.refreshComponent(component);
            // Only components looked up by id that are of kind 0 have sprites recollected. The
            // search runs over the row of their own group, taken from the id's high 16 bits.
            if (componentId != -1 && component.kind == 0) {
                SpriteLayer.collectSprites(World.interfaceLoader.components[componentId >> 16], component, false);
            }

        } else {
            int value;
            if (opcode == 1001) {
                // Uses the same four-operand pop order as opcode 1000, here filling the crop and
                // timing fields.
                ScriptState.stackPointer -= 4;
                component.cropLeft = RegionLoader.spriteIds[ScriptState.stackPointer];
                component.cropTop = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
                component.delayTicks = RegionLoader.spriteIds[ScriptState.stackPointer + 2];
                component.repeatCount = RegionLoader.spriteIds[ScriptState.stackPointer + 3];
                Renderer.markDirty(component);
                GlyphRun.sharedSlot.getClass();
                GameClient.refreshComponent(component);
                if (componentId != -1 && component.kind == 0) {
                    SpriteLayer.collectSprites(World.interfaceLoader.components[componentId >> 16], component, false);
                }

            } else {
                if (opcode == 1003) {
                    value = RegionLoader.spriteIds[--ScriptState.stackPointer];
                    boolean flag = value == 1;
                    // A value of 1 turns the flag on and anything else turns it off. The component
                    // is marked dirty only when the flag actually changes.
                    if (flag != component.hasTransparency) {
                        component.hasTransparency = flag;
                        Renderer.markDirty(component);
                    }

                } else if (opcode == 1005) {
                    // Opcodes 1005 and 1006 set their flag without marking the component dirty or
                    // refreshing it.
                    component.grabbed = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
                    return 1;
                } else if (opcode == 1006) {
                    component.released = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
                    return 1;
                } else {
                    return 2;
                }
            }
        }

        return 1;
    }

    /**
     * Returns true once the whole group is decoded, and false without changing any state when
     * ensureGroup reports false. Only slots that are still null get decoded, so entries from an
     * earlier pass are kept. A file whose data comes back null leaves its slot null.
     */
    public final boolean loadGroup(int groupId) {
        if (loaded[groupId]) {
            return true;
        } else if (!this.archive.ensureGroup(groupId)) {
            return false;
        } else {
            int fileCount = this.archive.getFileCount(groupId);
            // A group with no files is marked loaded but keeps a null row.
            if (fileCount == 0) {
                loaded[groupId] = true;
                return true;
            } else {
                if (this.components[groupId] == null) {
                    this.components[groupId] = new SpriteFrame[fileCount];
                }

                for (int fileId = 0; fileId < fileCount; ++fileId) {
                    if (this.components[groupId][fileId] == null) {
                        byte[] data = this.archive.getFileDecoded(groupId, fileId, (int[])null);
                        if (data != null) {
                            this.components[groupId][fileId] = new SpriteFrame();
                            // Stores the component's own packed id. Group 3, file 7 gives
                            // (3<<16)+7 = 196615, which is the value getComponentById splits
                            // apart.
                            this.components[groupId][fileId].currentFrame = (groupId << 16) + fileId;
                            SpriteFrame component;
                            PacketBuffer buffer;
                            // A first byte of -1 (0xFF) selects the first layout. Here the
                            // component is enabled, and the marker byte is skipped before kind is
                            // read.
                            if (data[0] == -1) {
                                component = this.components[groupId][fileId];
                                buffer = new PacketBuffer(data);
                                component.getClass();
                                buffer.readUnsignedByte();
                                component.enabled = true;
                                component.kind = buffer.readUnsignedByte();
                                component.loopCount = buffer.readUnsignedShort();
                                component.offsetX = buffer.readShortSigned();
                                component.offsetY = buffer.readShortSigned();
                                component.cropLeft = buffer.readUnsignedShort();
                                // Kind 9 reads cropTop as a signed short; every other kind reads
                                // it unsigned.
                                if (component.kind == 9) {
                                    component.cropTop = buffer.readShortSigned();
                                } else {
                                    component.cropTop = buffer.readUnsignedShort();
                                }

                                component.delayTicks = buffer.readSignedByte();
                                component.repeatCount = buffer.readSignedByte();
                                component.startTick = buffer.readSignedByte();
                                component.endTick = buffer.readSignedByte();
                                component.hitIndex = buffer.readUnsignedShort();
                                // 65535 means "none" and becomes -1. Any other value is a file
                                // index in the same group, turned into a full id by adding the
                                // group bits. For example, currentFrame 196615 with hitIndex 2
                                // gives 196610.
                                if (component.hitIndex == 65535) {
                                    component.hitIndex = -1;
                                } else {
                                    component.hitIndex += component.currentFrame & -65536;
                                }

                                component.hasTransparency = buffer.readUnsignedByte() == 1;
                                // The kind-specific blocks must be read in the order 0, 5, 6, 4,
                                // 3, 9, because each block consumes bytes from the stream. Only
                                // the block matching the component's kind is read.
                                if (component.kind == 0) {
                                    component.brightness = buffer.readUnsignedShort();
                                    component.contrast = buffer.readUnsignedShort();
                                    component.grabbed = buffer.readUnsignedByte() == 1;
                                }

                                if (component.kind == 5) {
                                    component.frameIndex = buffer.readInt();
                                    component.spriteAngle = buffer.readUnsignedShort();
                                    component.wrapText = buffer.readUnsignedByte() == 1;
                                    component.columns = buffer.readUnsignedByte();
                                    component.outlineWidth = buffer.readUnsignedByte();
                                    component.tintColor = buffer.readInt();
                                    component.rotated = buffer.readUnsignedByte() == 1;
                                    component.mirrored = buffer.readUnsignedByte() == 1;
                                }

                                if (component.kind == 6) {
                                    component.primaryType = 1;
                                    component.primaryId = buffer.readUnsignedShort();
                                    if (component.primaryId == 65535) {
                                        component.primaryId = -1;
                                    }

                                    component.marginTop = buffer.readShortSigned();
                                    component.marginRight = buffer.readShortSigned();
                                    component.marginBottom = buffer.readUnsignedShort();
                                    component.spacing = buffer.readUnsignedShort();
                                    component.autoSize = buffer.readUnsignedShort();
                                    component.maxWidth = buffer.readUnsignedShort();
                                    component.anchorX = buffer.readUnsignedShort();
                                    if (component.anchorX == 65535) {
                                        component.anchorX = -1;
                                    }

                                    component.focused = buffer.readUnsignedByte() == 1;
                                    // This short is read and thrown away, which keeps the buffer
                                    // position correct for the fields after it.
                                    buffer.readUnsignedShort();
                                    // The presence of these optional shorts depends on the signed
                                    // bytes read earlier. fadeIn comes only when delayTicks is
                                    // nonzero, and one more discarded short comes only when
                                    // repeatCount is nonzero.
                                    if (component.delayTicks != 0) {
                                        component.fadeIn = buffer.readUnsignedShort();
                                    }

                                    if (component.repeatCount != 0) {
                                        buffer.readUnsignedShort();
                                    }
                                }

                                if (component.kind == 4) {
                                    component.imageId = buffer.readUnsignedShort();
                                    if (component.imageId == 65535) {
                                        component.imageId = -1;
                                    }

                                    component.textBefore = buffer.readStringRaw();
                                    component.scrollX = buffer.readUnsignedByte();
                                    component.scrollY = buffer.readUnsignedByte();
                                    component.scrollStep = buffer.readUnsignedByte();
                                    component.isHidden = buffer.readUnsignedByte() == 1;
                                    component.hueShift = buffer.readInt();
                                }

                                if (component.kind == 3) {
                                    component.hueShift = buffer.readInt();
                                    component.pressed = buffer.readUnsignedByte() == 1;
                                    component.columns = buffer.readUnsignedByte();
                                }

                                if (component.kind == 9) {
                                    component.opacity = buffer.readUnsignedByte();
                                    component.hueShift = buffer.readInt();
                                    component.dismissed = buffer.readUnsignedByte() == 1;
                                }

                                component.selectedIndex = buffer.readMediumOrderA();
                                component.hint = buffer.readStringRaw();
                                int nameCount = buffer.readUnsignedByte();
                                // A count of 0 leaves fileNames untouched.
                                if (nameCount > 0) {
                                    component.fileNames = new String[nameCount];

                                    for (int k = 0; k < nameCount; ++k) {
                                        component.fileNames[k] = buffer.readStringRaw();
                                    }
                                }

                                component.leftBound = buffer.readUnsignedByte();
                                component.topBound = buffer.readUnsignedByte();
                                component.ready = buffer.readUnsignedByte() == 1;
                                component.tooltip = buffer.readStringRaw();
                                // Eighteen listener fields follow, always in this fixed order.
                                // After them come three int arrays with region offsets, widths and
                                // heights.
                                component.pixelCache = component.readListener(buffer);
                                component.animCache = component.readListener(buffer);
                                component.pathCache = component.readListener(buffer);
                                component.glyphCache = component.readListener(buffer);
                                component.layerCache = component.readListener(buffer);
                                component.shadowCache = component.readListener(buffer);
                                component.regionCache = component.readListener(buffer);
                                component.regionImages = component.readListener(buffer);
                                component.tintCache = component.readListener(buffer);
                                component.edgeCache = component.readListener(buffer);
                                component.shapeCache = component.readListener(buffer);
                                component.maskCache = component.readListener(buffer);
                                component.frameCache = component.readListener(buffer);
                                component.tileCache = component.readListener(buffer);
                                component.clipCache = component.readListener(buffer);
                                component.effectCache = component.readListener(buffer);
                                component.alphaCache = component.readListener(buffer);
                                component.highlightCache = component.readListener(buffer);
                                component.regionOffsets = SpriteFrame.readIntArray(buffer);
                                component.regionWidths = SpriteFrame.readIntArray(buffer);
                                component.regionHeights = SpriteFrame.readIntArray(buffer);
                            } else {
                                // Second layout: the component is disabled, and the very first
                                // byte is its kind. There is no marker byte.
                                component = this.components[groupId][fileId];
                                buffer = new PacketBuffer(data);
                                component.enabled = false;
                                component.kind = buffer.readUnsignedByte();
                                component.tickCount = buffer.readUnsignedByte();
                                component.loopCount = buffer.readUnsignedShort();
                                component.offsetX = buffer.readShortSigned();
                                component.offsetY = buffer.readShortSigned();
                                component.cropLeft = buffer.readUnsignedShort();
                                component.cropTop = buffer.readUnsignedShort();
                                component.columns = buffer.readUnsignedByte();
                                component.hitIndex = buffer.readUnsignedShort();
                                if (component.hitIndex == 65535) {
                                    component.hitIndex = -1;
                                } else {
                                    component.hitIndex += component.currentFrame & -65536;
                                }

                                component.selectedId = buffer.readUnsignedShort();
                                if (component.selectedId == 65535) {
                                    component.selectedId = -1;
                                }

                                // Reads the condition list used by checkConditions. Each entry is
                                // a one-byte type followed by a two-byte target.
                                int count = buffer.readUnsignedByte();
                                int i;
                                if (count > 0) {
                                    component.keyFrames = new int[count];
                                    component.timings = new int[count];

                                    for (i = 0; i < count; ++i) {
                                        component.keyFrames[i] = buffer.readUnsignedByte();
                                        component.timings[i] = buffer.readUnsignedShort();
                                    }
                                }

                                count = buffer.readUnsignedByte();
                                if (count > 0) {
                                    // A jagged table with one row per entry. Each row is prefixed
                                    // by its own length, and 65535 values are turned into -1.
                                    component.offsetTable = new int[count][];

                                    for (i = 0; i < count; ++i) {
                                        int length = buffer.readUnsignedShort();
                                        component.offsetTable[i] = new int[length];

                                        for (int j = 0; j < length; ++j) {
                                            component.offsetTable[i][j] = buffer.readUnsignedShort();
                                            if (component.offsetTable[i][j] == 65535) {
                                                component.offsetTable[i][j] = -1;
                                            }
                                        }
                                    }
                                }

                                if (component.kind == 0) {
                                    component.contrast = buffer.readUnsignedShort();
                                    component.hasTransparency = buffer.readUnsignedByte() == 1;
                                }

                                if (component.kind == 1) {
                                    // For kind 1 a short and a byte are read and thrown away to
                                    // keep the stream aligned.
                                    buffer.readUnsignedShort();
                                    buffer.readUnsignedByte();
                                }

                                if (component.kind == 3) {
                                    component.pressed = buffer.readUnsignedByte() == 1;
                                }

                                // Kinds 4 and 1 share this scroll and image block. Kind 4 then
                                // also reads two strings further down.
                                if (component.kind == 4 || component.kind == 1) {
                                    component.scrollY = buffer.readUnsignedByte();
                                    component.scrollStep = buffer.readUnsignedByte();
                                    component.scrollX = buffer.readUnsignedByte();
                                    component.imageId = buffer.readUnsignedShort();
                                    if (component.imageId == 65535) {
                                        component.imageId = -1;
                                    }

                                    component.isHidden = buffer.readUnsignedByte() == 1;
                                }

                                if (component.kind == 4) {
                                    component.textBefore = buffer.readStringRaw();
                                    component.textAfter = buffer.readStringRaw();
                                }

                                // The reads from here on depend on kind or tickCount. Their order
                                // must follow the stream exactly, or every later field would be
                                // decoded from the wrong offset.
                                if (component.kind == 1 || component.kind == 3 || component.kind == 4) {
                                    component.hueShift = buffer.readInt();
                                }

                                if (component.kind == 3 || component.kind == 4) {
                                    component.blurRadius = buffer.readInt();
                                    component.sharpness = buffer.readInt();
                                    component.glowRadius = buffer.readInt();
                                }

                                if (component.kind == 5) {
                                    component.frameIndex = buffer.readInt();
                                    component.altFrameIndex = buffer.readInt();
                                }

                                if (component.kind == 6) {
                                    component.primaryType = 1;
                                    component.primaryId = buffer.readUnsignedShort();
                                    if (component.primaryId == 65535) {
                                        component.primaryId = -1;
                                    }

                                    component.altId = buffer.readUnsignedShort();
                                    if (component.altId == 65535) {
                                        component.altId = -1;
                                    }

                                    component.anchorX = buffer.readUnsignedShort();
                                    if (component.anchorX == 65535) {
                                        component.anchorX = -1;
                                    }

                                    component.anchorY = buffer.readUnsignedShort();
                                    if (component.anchorY == 65535) {
                                        component.anchorY = -1;
                                    }

                                    component.maxWidth = buffer.readUnsignedShort();
                                    component.marginBottom = buffer.readUnsignedShort();
                                    component.spacing = buffer.readUnsignedShort();
                                }

                                if (component.kind == 8) {
                                    component.textBefore = buffer.readStringRaw();
                                }

                                if (component.tickCount == 2) {
                                    component.tooltip = buffer.readStringRaw();
                                    component.title = buffer.readStringRaw();
                                    // Only the low 6 bits of this short are used. They are ORed in
                                    // at bit 11 on top of whatever selectedIndex already holds, so
                                    // a value of 5 adds 5<<11 = 10240.
                                    i = buffer.readUnsignedShort();
                                    component.selectedIndex |= (i & 63) << 11;
                                }

                                if (component.tickCount == 1 || component.tickCount == 4 || component.tickCount == 5 || component.tickCount == 6) {
                                    component.confirmLabel = buffer.readStringRaw();
                                    // An empty label is replaced with a default that depends on
                                    // tickCount. Types 4 and 5 share the same default.
                                    if (component.confirmLabel.length() == 0) {
                                        if (component.tickCount == 1) {
                                            component.confirmLabel = "Ok";
                                        }

                                        if (component.tickCount == 4) {
                                            component.confirmLabel = "Select";
                                        }

                                        if (component.tickCount == 5) {
                                            component.confirmLabel = "Select";
                                        }

                                        if (component.tickCount == 6) {
                                            component.confirmLabel = "Continue";
                                        }
                                    }
                                }

                                if (component.tickCount == 1 || component.tickCount == 4 || component.tickCount == 5) {
                                    // Sets bit 22 (1<<22 = 4194304) for tickCount 1, 4 and 5.
                                    // tickCount 6 sets bit 0 below instead.
                                    component.selectedIndex |= 4194304;
                                }

                                if (component.tickCount == 6) {
                                    component.selectedIndex |= 1;
                                }
                            }

                            // The font archive is optional and uses the same group and file ids. A
                            // label is applied only when a non-empty entry exists.
                            if (this.fontArchive != null) {
                                byte[] labelData = this.fontArchive.getFileDecoded(groupId, fileId, (int[])null);
                                if (labelData != null && labelData.length > 0) {
                                    component = this.components[groupId][fileId];
                                    buffer = new PacketBuffer(labelData);
                                    component.getClass();
                                    component.label = buffer.readStringRaw();
                                    this.idMap.put(this.components[groupId][fileId].label, groupId);
                                }
                            }
                        }
                    }
                }

                // The group counts as loaded even if some files had no data. Those slots stay null
                // until unloadGroup resets the flag.
                loaded[groupId] = true;
                return true;
            }
        }
    }

    public final SpriteFrame getChildComponent(int id, int childIndex) {
        SpriteFrame component = this.getComponentById(id);
        // A childIndex of -1 means the component itself. Any other index returns null unless the
        // component has a children array long enough to hold it.
        if (childIndex == -1) {
            return component;
        } else {
            return component != null && component.children != null && childIndex < component.children.length ? component.children[childIndex] : null;
        }
    }

    /**
     * -1 is ignored. The archive's cached file data for the group is cleared first. The loaded
     * flag is reset only when a component row exists, so a zero-file group that was marked loaded
     * keeps its flag.
     */
    public final void unloadGroup(int groupId) {
        if (groupId != -1 && loaded[groupId]) {
            int i;
            for (i = 0; i < this.archive.fileData[groupId].length; ++i) {
                this.archive.fileData[groupId][i] = null;
            }

            if (this.components[groupId] != null) {
                for (i = 0; i < this.components[groupId].length; ++i) {
                    if (this.components[groupId][i] != null) {
                        this.components[groupId][i] = null;
                    }
                }

                this.components[groupId] = null;
                loaded[groupId] = false;
            }

        }
    }

    public final SpriteFrame getComponentById(int id) {
        // high 16 bits select the group, low 16 bits the file inside it
        int groupId = id >> 16;
        int fileId = id & 0xffff;
        // If the slot is already filled, loadGroup is never called. Otherwise the group is loaded,
        // and a failed load returns null. For example, id 196615 looks at group 3, file 7.
        if (this.components[groupId] != null && this.components[groupId][fileId] != null || this.loadGroup(groupId)) {
            // The row can still be null here after a successful load, which happens when the group
            // had zero files.
            return this.components[groupId] == null ? null : this.components[groupId][fileId];
        }
        return null;
    }
}
