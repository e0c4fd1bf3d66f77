/*
 * Turns server update data and map object data into client state. readObjectBlock reads one block
 * of entity updates from a BitReader, first as four bit-packed skip-run passes over the
 * EntityTables index lists, then as byte-aligned per-entity update masks that write into the Actor
 * objects held in GameClient.actors. The passes must run before the lists are rebuilt, and the
 * lists must be rebuilt before the masks are read, because each step reads tables that the step
 * before it has just changed. placeObject loads an object definition, works out its centre height
 * and world position, and sends it to one SceneRenderer call chosen by object type. It also raises
 * the shade bytes and flag words in CacheFileNames and, when a SessionData is given, adds
 * collision flags.
 */
package app.render;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every member is static, and both methods work on global tables rather than on instance state.
 * Being abstract, the class cannot be instantiated directly.
 */
public abstract class RegionLoader {

    /**
     * As a static reference with no initializer, this starts as null until some other code assigns
     * it.
     */
    public static int[] tileIndices;

    /**
     * Starts as null. Any three-level array assigned here may have rows of differing lengths.
     */
    public static short[][][] tileOverlays;

    /**
     * Starts as null until a font frame is assigned.
     */
    public static SpriteFrame primaryFont;

    /**
     * Starts as null, like primaryFont.
     */
    public static SpriteFrame secondaryFont;

    /**
     * Five counters, all zero when the class loads.
     */
    public static final int[] slotCounts = new int[5];

    /**
     * Allocated when the class loads as five rows of 5000 ints. That is 25,000 ints, or about 100
     * KB, held for the whole run.
     */
    public static final int[][] rowBuffers = new int[5][5000];

    /**
     * This array and labels both have 1000 slots. Code that fills them has to keep any index below
     * 1000.
     */
    public static final int[] spriteIds = new int[1000];
    public static final String[] labels = new String[1000];
    /**
     * Starts at 0. The shown code never raises it, so any code that stores into labels has to keep
     * it within the 1000 slots.
     */
    public static int labelCount = 0;

    /**
     * Holds 50 slots, all null until they are filled.
     */
    public static final FrameSet.Frame[] frames = new FrameSet.Frame[50];

    /**
     * Created once when the class loads, using the default time zone and locale and set to the
     * load time. A Calendar is not thread-safe, so sharing this one instance across threads needs
     * outside locking.
     */
    public static final Calendar calendar = Calendar.getInstance();

    // Month name abbreviations.
    public static final String[] monthNames = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    // Weekday abbreviations from Sunday, as Calendar.DAY_OF_WEEK counts them (1 = Sunday).
    public static final String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Both this flag and dirty start false.
     */
    public static boolean ready = false;

    public static boolean dirty = false;

    /**
     * Declared as a raw ArrayList with no element type, so every read from it needs a cast and no
     * type check happens when adding.
     */
    public static final ArrayList pendingQueue = new ArrayList();

    /**
     * Starts at 0. It is a separate field from pendingQueue.size().
     */
    public static int pendingCount = 0;



    // ── Cached mathematical constants ───────────────────────────────────────

    /**
     * Natural logarithm of 2.0.
     */
    public static final double logOfTwo = Math.log(2.0);

    /**
     * Reads a block of entity updates from the server stream.
     *
     * <p>Four bit-packed passes walk the active and free entity lists. In each pass an
     * entity is either covered by a skip run (read with {@link GameClient#readRunLength})
     * or decoded; a skip run left over at the end of a pass is an error.</p>
     *
     * <p>The active and free lists are then rebuilt and the update masks of the queued
     * entities are decoded.</p>
     *
     * @param reader The stream to read from (server update stream)
     * @param length The number of bytes the block must consume
     * @throws RuntimeException if a pass ends inside a skip run or the consumed length differs
     */
    public static final void readObjectBlock(BitReader reader, int length) {
        // The final length check subtracts this value from the reader position. Because every pass
        // ends with alignToByte, that difference is a byte count.
        int startPos = reader.position; // Remember where we started (for length verification later)
        // The mask loop near the end reads entityRefs from index 0 up to lastIndex. Resetting it
        // here makes that loop see only entries recorded while this block is read; this method
        // itself only reads the count afterwards.
        EntityTables.lastIndex = 0;

        // Switch from byte-aligned to bit-level reading for compressed data
        reader.byteToBitPosition();
        // A single counter runs across all four passes. A run read for one entity also covers that
        // entity, so a run of 3 marks the current entity and the next three matching entities,
        // four in total.
        int skipRun = 0;

        // Block 1: active entities whose flag bit 1 is clear
        for (int iter = 0; iter < EntityTables.entityCount; iter++) {
            // entityIndices holds slot numbers, and entityFlags is indexed by slot rather than by
            // list position.
            int entityIdx = EntityTables.entityIndices[iter];
            // This pass takes entities whose flag value 1 is clear, and pass 2 takes those where
            // it is set. Between them, each active entity is visited exactly once.
            if ((EntityTables.entityFlags[entityIdx] & 1) == 0) {
                if (skipRun > 0) {
                    // Currently in a skip run
                    --skipRun;
                    // Flag value 2 is shifted down into value 1 by the rebuild below. For example,
                    // an entity skipped here has flags 0|2=2, which becomes 1 after the shift, so
                    // in the next block it falls into pass 2 instead of pass 1.
                    EntityTables.entityFlags[entityIdx] |= 2;
                } else if (reader.readBits(1) == 0) {
                    // Bit 0: start a new skip run
                    skipRun = GameClient.readRunLength(reader);
                    // The entity that carries the zero bit counts as skipped too, which is why it
                    // is flagged in the same way as the run members.
                    EntityTables.entityFlags[entityIdx] |= 2;
                } else {
                    // Bit 1: decode this entity
                    HttpMethod.decodeMovement(reader, entityIdx);
                }
            }
        }

        // Realign to byte boundary before next block
        reader.alignToByte();

        // If a run is still open once the pass has visited all its entities, the block is
        // rejected. The exception carries no message.
        if (skipRun != 0) {
            throw new RuntimeException();
        }

        // Each pass starts on a byte boundary, so bit reading has to be re-entered after every
        // alignToByte.
        reader.byteToBitPosition();

        // Block 2: active entities whose flag bit 1 is set
        for (int iter = 0; iter < EntityTables.entityCount; iter++) {
            int entityIdx = EntityTables.entityIndices[iter];
            // Because it uses the same skip-run logic as pass 1 but the opposite filter, a run may
            // not carry over from one pass to the next.
            if ((EntityTables.entityFlags[entityIdx] & 1) != 0) {
                if (skipRun > 0) {
                    --skipRun;
                    EntityTables.entityFlags[entityIdx] |= 2;
                } else if (reader.readBits(1) == 0) {
                    skipRun = GameClient.readRunLength(reader);
                    EntityTables.entityFlags[entityIdx] |= 2;
                } else {
                    // Entities that are decoded keep their flags unchanged. Their value 1 is
                    // therefore dropped by the later shift, unless the decode itself set value 2.
                    HttpMethod.decodeMovement(reader, entityIdx);
                }
            }
        }

        reader.alignToByte();

        if (skipRun != 0) {
            throw new RuntimeException();
        }

        reader.byteToBitPosition();

        // Block 3: free slots whose flag bit 1 is set
        for (int iter = 0; iter < EntityTables.freeCount; iter++) {
            // freeIndices lists slots that had no actor when the last block was read. This pass
            // and pass 4 split them on flag value 1, just as passes 1 and 2 split the active list.
            int slotIdx = EntityTables.freeIndices[iter];
            if ((EntityTables.entityFlags[slotIdx] & 1) != 0) {
                if (skipRun > 0) {
                    --skipRun;
                    EntityTables.entityFlags[slotIdx] |= 2;
                } else if (reader.readBits(1) == 0) {
                    skipRun = GameClient.readRunLength(reader);
                    EntityTables.entityFlags[slotIdx] |= 2;
                } else if (SpriteDecoder.decodeCommand(reader, slotIdx)) {
                    EntityTables.entityFlags[slotIdx] |= 2;
                }
            }
        }

        // Same alignment and run check as after the first two passes.
        reader.alignToByte();

        if (skipRun != 0) {
            throw new RuntimeException();
        }

        reader.byteToBitPosition();

        // Block 4: free slots whose flag bit 1 is clear
        for (int iter = 0; iter < EntityTables.freeCount; iter++) {
            // Free slots with flag value 1 clear are the ones pass 3 left out.
            int slotIdx = EntityTables.freeIndices[iter];
            if ((EntityTables.entityFlags[slotIdx] & 1) == 0) {
                if (skipRun > 0) {
                    --skipRun;
                    EntityTables.entityFlags[slotIdx] |= 2;
                } else if (reader.readBits(1) == 0) {
                    skipRun = GameClient.readRunLength(reader);
                    EntityTables.entityFlags[slotIdx] |= 2;
                } else if (SpriteDecoder.decodeCommand(reader, slotIdx)) {
                    EntityTables.entityFlags[slotIdx] |= 2;
                }
            }
        }

        // After the last pass the reader is byte-aligned, so the mask reads below use whole bytes.
        reader.alignToByte();

        if (skipRun != 0) {
            throw new RuntimeException();
        }

        // Reset entity working sets for next cycle
        EntityTables.entityCount = 0;
        // Both counts are set to zero, and the index arrays are then overwritten in place from
        // position 0.
        EntityTables.freeCount = 0;

        // Categorize entity slots 1-2047
        // Entities with non-null actors → active, others → free
        for (int entityIdx = 1; entityIdx < 2048; ++entityIdx) {
            // Shifting drops the old value 1 and moves the skip mark (value 2) down into value 1
            // for the next block. Slot 0 is never visited, because the loop covers slots 1 to
            // 2047.
            EntityTables.entityFlags[entityIdx] >>= 1;

            // Slots are appended in ascending order, so both lists end up sorted by slot number. A
            // slot appears in exactly one of the two lists.
            if (GameClient.actors[entityIdx] == null) {
                EntityTables.freeIndices[EntityTables.freeCount++] = entityIdx;
            } else {
                EntityTables.entityIndices[EntityTables.entityCount++] = entityIdx;
            }
        }

        // Decode per-entity update masks
        for (int iter = 0; iter < EntityTables.lastIndex; ++iter) {
            // Several branches below dereference npc without a null check, and so does the
            // movement step at the end. Every slot recorded in entityRefs therefore needs a
            // non-null actor at this point.
            int entityIdx = EntityTables.entityRefs[iter];
            Actor npc = GameClient.actors[entityIdx];

            // Read update mask, extended by one more byte for each of 0x80 and 0x4000
            int statusCode = reader.readUnsignedByte();
            // Worked example: a first byte of 0x85 has 0x80 set, so a second byte of 0x42 is added
            // as 0x4200, giving 0x4285. That value has 0x4000 set, so a third byte of 0x01 adds
            // 0x10000, for 0x14285. Addition gives the same result as OR here, because the shifted
            // bytes never overlap.
            if ((statusCode & 0x80) != 0) {
                statusCode += (reader.readUnsignedByte() << 8);
            }
            if ((statusCode & 0x4000) != 0) {
                statusCode += (reader.readUnsignedByte() << 16);
            }

            // -1 means no value arrived. After the masks, 127 triggers a teleport and any other
            // value is looked up as a MoveMode.
            byte hpRatio = -1;
            if ((statusCode & 0x200) != 0) {
                hpRatio = reader.readByteC();
            }

            // The order of this array is the table that findByCode searches, both here and in the
            // movement step at the end.
            MoveMode[] movModes = new MoveMode[]{MoveMode.NORMAL, MoveMode.NONE, MoveMode.SLOW, MoveMode.FAST};

            if ((statusCode & 0x400) != 0) {
                // The stored mode stays in place across blocks. The movement step falls back to it
                // whenever this block gives no hpRatio.
                EntityTables.entityStates[entityIdx] = (MoveMode) TlsSocket.findByCode(movModes, reader.readNegatedByte());
            }

            // Reset movement state if held
            if ((statusCode & 4) != 0) {
                npc.pendingFaceDir = reader.readUnsignedShort();
                // When scriptStackTop is 0, the value is applied at once and the pending and field
                // state is cleared. Otherwise pendingFaceDir keeps the value.
                if (npc.scriptStackTop == 0) {
                    npc.tickCounter = npc.pendingFaceDir;
                    npc.loginPending = false;
                    npc.pendingFaceDir = -1;
                    npc.hoveredField = -1;
                    npc.clickedField = -1;
                }
            }

            // Movement path data
            if ((statusCode & 0x1000) != 0) {
                // These four bytes are offsets. The branch below turns them into absolute values
                // by adding a base taken from one of two sources.
                npc.scrollOffsetX = reader.readNegatedByte();
                npc.frameCounter = reader.readNegatedByte();
                npc.dragStartX = reader.readSignedByte();
                npc.scrollOffsetY = reader.readNegatedByte();
                // The path cycles arrive relative to the current cycle.
                npc.dragStartY = reader.readUnsignedShort() + GameClient.cycle;
                // For example, at cycle 1000 a raw value of 25 gives 1025.
                npc.selectedIndex = reader.readUnsignedShort() + GameClient.cycle;
                npc.pageIndex = reader.readUnsignedShort();

                // Worked example: with turnSpeed 10, lastAction 20 and offsets 1, 2, 3 and 4, the
                // results are scrollOffsetX 11, frameCounter 22, dragStartX 13 and scrollOffsetY
                // 24. scriptStackTop records which base was used: 0 for this one, 1 for the script
                // arrays.
                if (npc.hasMoved) {
                    int dx = npc.turnSpeed;
                    int dy = npc.lastAction;
                    npc.scrollOffsetX += dx;
                    npc.frameCounter += dy;
                    npc.dragStartX += dx;
                    npc.scrollOffsetY += dy;
                    npc.scriptStackTop = 0;
                } else {
                    int dx = npc.scriptIntStack[0];
                    int dy = npc.scriptIntSlots[0];
                    npc.scrollOffsetX += dx;
                    npc.frameCounter += dy;
                    npc.dragStartX += dx;
                    npc.scrollOffsetY += dy;
                    npc.scriptStackTop = 1;
                }

                // Reset whenever new path data arrives, whichever base was used.
                npc.scriptArgDepth = 0;
            }

            // Three action strings
            if ((statusCode & 0x2000) != 0) {
                // Exactly three strings are read, overwriting desc[0] to desc[2], so desc needs at
                // least three elements.
                for (int actionIdx = 0; actionIdx < 3; actionIdx++) {
                    npc.desc[actionIdx] = reader.readStringRaw();
                }
            }

            // Chat message with optional icon indices
            if ((statusCode & 0x800) != 0) {
                // The high byte becomes textMode and selects the icon count, and the low byte
                // becomes textTimeout.
                int packedShort = reader.readUnsignedShortB();
                int privilegeLevelShort = packedShort >> 8;
                int privilegeLevel = 0;
                // Only values 13 to 20 carry icons, mapping to 1 to 8 icon bytes. For example, 15
                // gives 3, while 12 or 21 give 0.
                if (privilegeLevelShort >= 13 && privilegeLevelShort <= 20) {
                    privilegeLevel = privilegeLevelShort - 12;
                }

                int worldVisibility = reader.readUnsignedByteA();
                ObjectInfo railness = (ObjectInfo) TlsSocket.findByCode(QueuedNote.getInfoTable(), worldVisibility);

                boolean hidden = reader.readUnsignedByte() == 1;

                // readPatch is the length of the message in bytes. textPointer marks where the
                // message starts, so the jump below can land past the message and the icons
                // whether or not they were consumed.
                int readPatch = reader.readUnsignedByte();
                int textPointer = reader.position;

                CacheKey value = npc.position;

                // If any condition fails, none of the message or icon bytes are read here. The
                // position jump after this block then skips them.
                if (value != null && npc.model != null &&
                        (!railness.isPlayer || !TlsSocket.sessionState.contains(value)) &&
                        GameClient.suppressUpdates == 0 && !npc.showName) {

                    // Message bytes are stored with an offset of 128
                    PacketBuffer packet_1 = EntityTables.scratchBuffer;
                    // The shared scratch buffer is reused for every message, so its position must
                    // be reset before each copy.
                    packet_1.position = 0;
                    byte[] data = packet_1.buffer;
                    for (int idx = 0; idx < readPatch; ++idx) {
                        // Each byte has 128 subtracted while being copied, so a stored 200 becomes
                        // 72. The reader position moves forward inside the loop.
                        data[idx] = (byte) (reader.buffer[reader.position++] - 128);
                    }

                    // Rewound so that readString decodes from the first copied byte.
                    packet_1.position = 0;
                    String display = Skeleton2.readString(packet_1);
                    display = Font.format(HttpResponse.toSentenceCase(display));

                    npc.text = display.trim();
                    npc.textMode = privilegeLevelShort;
                    npc.textTimeout = packedShort & 255;
                    // Both message branches and the plain-text branch set textTicks to 150.
                    npc.textTicks = 150;

                    // Icon indices, one byte each
                    if (privilegeLevel > 0 && privilegeLevel <= 8) {
                        // The icon bytes are only consumed on this path. When the outer condition
                        // fails, privilegeLevel is added in the jump below to step over them.
                        byte[] counter = new byte[privilegeLevel];
                        for (int x = 0; x < privilegeLevel; ++x) {
                            counter[x] = reader.readSignedByte();
                        }
                        int[] indices = null;
                        // Each byte from 0 to 36 is mapped through digitValues. A single
                        // out-of-range byte drops the whole list to null rather than keeping a
                        // partial array.
                        if (counter != null && counter.length != 0 && counter.length <= 8) {
                            indices = new int[counter.length];
                            for (int y = 0; y < counter.length; ++y) {
                                byte y2 = counter[y];
                                if (y2 < 0 || y2 > 36) {
                                    indices = null;
                                    break;
                                }
                                indices[y] = CacheFiles.digitValues[y2];
                            }
                        }
                        npc.textIndices = indices;
                    } else {
                        npc.textIndices = null;
                    }

                    npc.isPrivate = hidden;

                    // Set only when all of these hold: the actor is not SessionData.viewState, the
                    // sender info is a player, the filter is non-empty, and the lowercased text
                    // does not contain filterText.
                    npc.filtered = (npc != SessionData.viewState && railness.isPlayer && !GameClient.filterText.isEmpty() && display.toLowerCase().indexOf(GameClient.filterText) == -1);
                    int chatType;

                    // Members log as type 1, or 91 when hidden. Everyone else logs as type 2, or
                    // 90 when hidden.
                    if (railness.isMember) {
                        chatType = (hidden ? 91 : 1);
                    } else {
                        chatType = (hidden ? 90 : 2);
                    }

                    // Register the message in the chat log
                    if (railness.iconId != -1) {
                        // Prepend the icon tag to the name
                        String prepend = PolynomialSolver.formatImgTag(railness.iconId);
                        // The name passed on gets the icon tag in front of it, while the stored
                        // npc.text stays without it.
                        ModelVisibility.registerEntry(chatType, prepend + npc.position.rawName, display, null);
                    } else {
                        ModelVisibility.registerEntry(chatType, npc.position.rawName, display, null);
                    }
                }
                // Worked example: with textPointer 40, readPatch 12 and privilegeLevel 3, the
                // reader lands at 55 whether or not the message was decoded.
                reader.position = privilegeLevel + textPointer + readPatch;
            }

            // Effects
            if ((statusCode & 0x10000) != 0) {
                // Gives the number of effect records that follow. Each record is one byte, one
                // short and one int.
                int count = reader.readUnsignedByteC();
                for (int idx = 0; idx < count; idx++) {
                    int effectId = reader.readUnsignedByteNegated();
                    int effectParam1 = reader.readUnsignedShort();
                    int effectParam2 = reader.readIntOrderA();
                    int effectParam3 = effectParam2 >> 16;
                    // The int is split into its high and low 16 bits, so 0x00030005 gives 3 and 5.
                    // The >> is arithmetic, which means a negative int produces a negative high
                    // half.
                    int effectParam4 = effectParam2 & 65535;
                    npc.setEffect(effectId, effectParam1, effectParam3, effectParam4);
                }
            }

            if ((statusCode & 32) != 0) {
                // A leading '~' is stripped and the text is always logged as type 2. Text without
                // it is logged only when the actor is SessionData.viewState.
                npc.text = reader.readStringRaw();
                if (npc.text.charAt(0) == '~') {
                    npc.text = npc.text.substring(1);
                    ModelVisibility.registerEntry(2, npc.position.rawName, npc.text, null);
                } else if (npc == SessionData.viewState) {
                    ModelVisibility.registerEntry(2, npc.position.rawName, npc.text, null);
                }

                // The plain-text path clears isPrivate, textMode and textTimeout but leaves
                // textIndices as it was.
                npc.isPrivate = false;
                npc.textMode = 0;
                npc.textTimeout = 0;
                npc.textTicks = 150;
            }

            if ((statusCode & 16) != 0) {
                // Animation entries; 0x7FFF marks a full entry, 0x7FFE an empty one
                int deltaCount = reader.readUnsignedByteA();
                if (deltaCount > 0) {
                    for (int idx = 0; idx < deltaCount; idx++) {
                        // 0x7FFF means a full entry with slot, animation and two parameters.
                        // 0x7FFE sets all four to -1. Any other value is the slot itself, followed
                        // only by an animation id. In all three cases one more smart value is then
                        // read into animParam3.
                        int slotId = reader.readSmartUnsigned();
                        int animId;
                        int animParam1;
                        int animParam2;
                        int animParam3;
                        if (slotId == 0x7FFF) {
                            slotId = reader.readSmartUnsigned();
                            animId = reader.readSmartUnsigned();
                            animParam1 = reader.readSmartUnsigned();
                            animParam2 = reader.readSmartUnsigned();
                        } else if (slotId == 0x7FFE) {
                            slotId = -1;
                            animId = -1;
                            animParam1 = -1;
                            animParam2 = -1;
                        } else {
                            animId = reader.readSmartUnsigned();
                            animParam1 = -1;
                            animParam2 = -1;
                        }

                        animParam3 = reader.readSmartUnsigned();
                        // Every entry is stamped with the current cycle.
                        npc.addHitsplat(slotId, animId, animParam1, animParam2, GameClient.cycle, animParam3);
                    }
                }

                // Overlays; a bits value of 0x7FFF removes the matching entry
                int appendCount = reader.readUnsignedByte();
                // This count is read whenever mask 16 is set, including when deltaCount was 0.
                if (appendCount > 0) {
                    for (int idx = 0; idx < appendCount; idx++) {
                        int effectId = reader.readSmartUnsigned();
                        int effectBits = reader.readSmartUnsigned();

                        // For a removal, the queue is walked from removeFirst() through nextNode()
                        // until the first node whose primary is the same definition object by
                        // reference. Only that node is unlinked, and if nothing matches the walk
                        // stops at null.
                        if (effectBits == 0x7FFF) {
                            Key scenery = DataType.loadLocDefinition(effectId);
                            NodeList2 queue = npc.slotQueue;

                            LinkNode reusable = queue.removeFirst();
                            do {
                                CacheNode2 list = (CacheNode2) reusable;
                                if (list == null) {
                                    break;
                                }
                                if (scenery == list.primary) {
                                    list.unlink();
                                    break;
                                }
                                reusable = queue.nextNode();
                            } while (true);
                        } else {
                            // rate is read only when effectBits is above 0. Otherwise it takes the
                            // value of slot, so effectBits 0 with slot 5 gives rate 5.
                            int flags = reader.readSmartUnsigned();
                            int slot = reader.readUnsignedByteA();
                            int rate = effectBits > 0 ? reader.readUnsignedByteC() : slot;

                            npc.addHealthBar(effectId, GameClient.cycle, effectBits, flags, slot, rate);
                        }
                    }
                }
            }

            // Buffer copied in reverse byte order
            if ((statusCode & 2) != 0) {
                // Worked example: for length 3 with stream bytes a, b and c, tmp ends up holding
                // c, b, a.
                int bufLength = reader.readUnsignedByteA();

                byte[] tmp = new byte[bufLength];
                PacketBuffer packet = new PacketBuffer(tmp);

                for (int x = bufLength - 1; x >= 0; x--) {
                    tmp[x] = reader.buffer[reader.position++];
                }

                // The reversed buffer is stored for the slot before decodeNpc reads from it.
                EntityTables.entityBuffers[entityIdx] = packet;
                npc.decodeNpc(packet);
            }

            if ((statusCode & 1) != 0) {
                // 65535 becomes -1 before being passed on.
                int v0 = reader.readUnsignedShortB();
                if (v0 == 65535) {
                    v0 = -1;
                }

                int v1 = reader.readUnsignedByteNegated();
                ComponentType.updateHoverTarget(npc, v0, v1);
            }

            // Tint offset; 0xFFFFFF means none
            if ((statusCode & 64) != 0) {
                // Forms a 24-bit value: a short of 0x1234 plus a byte of 0x05 shifted by 16 gives
                // 0x051234. 16777215, which is 0xFFFFFF, is mapped to -1.
                npc.focusedField = reader.readUnsignedShort();
                npc.focusedField += reader.readUnsignedByteC() << 16;

                if (npc.focusedField == 16777215) {
                    npc.focusedField = -1;
                }
            }

            // Chat message with up to three info icons
            if ((statusCode & 8) != 0) {
                // Three info entries are read here, one byte each, and all three are always
                // consumed. Unlike the earlier message variant, the text bytes are copied
                // unchanged, with no 128 offset.
                int packedShort = reader.readUnsignedShortLE();
                ObjectInfo info = (ObjectInfo) TlsSocket.findByCode(QueuedNote.getInfoTable(), reader.readUnsignedByteNegated());
                ObjectInfo info1 = (ObjectInfo) TlsSocket.findByCode(QueuedNote.getInfoTable(), reader.readUnsignedByteNegated());
                ObjectInfo info2 = (ObjectInfo) TlsSocket.findByCode(QueuedNote.getInfoTable(), reader.readUnsignedByteNegated());

                boolean isPrivateChat = reader.readUnsignedByteA() == 1;

                int chatLength = reader.readUnsignedByte();
                int chatBytestart = reader.position;

                CacheKey key = npc.position;
                // Same gate as the first message variant. When it fails, the text bytes are
                // stepped over by the jump at the end of this block.
                if (key != null && npc.model != null &&
                        (!info.isPlayer || !TlsSocket.sessionState.contains(key)) &&
                        GameClient.suppressUpdates == 0 && !npc.showName) {
                    PacketBuffer scratchPacket = EntityTables.scratchBuffer;
                    scratchPacket.position = 0;

                    // The scratch buffer's position is reset both before and after the copy, so
                    // readString starts at the first byte.
                    reader.readBytes(chatLength, scratchPacket.buffer);
                    scratchPacket.position = 0;
                    String s = Skeleton2.readString(scratchPacket);
                    s = Font.format(HttpResponse.toSentenceCase(s));

                    npc.text = s.trim();
                    // Here textMode takes the whole high byte, with no mapping to an icon count,
                    // and textIndices is cleared.
                    npc.textMode = packedShort >> 8;
                    npc.textTimeout = packedShort & 255;
                    npc.textTicks = 150;
                    npc.textIndices = null;

                    npc.isPrivate = isPrivateChat;
                    npc.filtered = (npc != SessionData.viewState && info.isPlayer && !GameClient.filterText.isEmpty() && s.toLowerCase().indexOf(GameClient.filterText) == -1);

                    // Yields the same mapping as the first variant: members get 1, or 91 when
                    // private; others get 2, or 90 when private.
                    int tabToWriteTo = 1;

                    if (info.isMember) {
                        if (isPrivateChat) {
                            tabToWriteTo = 91;
                        }
                    } else {
                        tabToWriteTo = isPrivateChat ? 90 : 2;
                    }

                    System.out.println(info1.iconId + " and " + info2.iconId);

                    // Icon tags; the second and third are skipped when equal to the first
                    String prepend = "";
                    if (info.iconId != -1) {
                        prepend += PolynomialSolver.formatImgTag(info.iconId);
                    }
                    if (info1.iconId != -1 && info1.iconId != info.iconId) {
                        prepend += PolynomialSolver.formatImgTag(info1.iconId);
                    }
                    if (info2.iconId != -1 && info2.iconId != info.iconId) {
                        prepend += PolynomialSolver.formatImgTag(info2.iconId);
                    }

                    ModelVisibility.registerEntry(tabToWriteTo, prepend + npc.position.rawName, s, null);
                }

                // Setting the position from the saved start makes the end of this block
                // independent of how far readBytes moved the reader.
                reader.position = chatBytestart + chatLength;
            }

            if ((statusCode & 256) != 0) {
                // These cycles arrive relative to the current cycle, like the path ones.
                npc.lastActionId = reader.readUnsignedShortLE() + GameClient.cycle;
                npc.pendingActionId = reader.readUnsignedShortB() + GameClient.cycle;
                // Four byte fields, each read with its own transform. The last one is read
                // unsigned and then narrowed back to a byte.
                npc.worldFlags = reader.readSignedByteA();
                npc.worldFlagsMask = reader.readNegatedByte();
                npc.worldPlayerType = reader.readByteC();
                npc.worldRegion = (byte) reader.readUnsignedByteC();
            }

            // This runs after every mask has been read. hpRatio 127 teleports the actor to
            // (turnSpeed, lastAction). Any other value chooses the MoveMode: the hpRatio lookup
            // when a value arrived, otherwise the mode stored for the slot.
            if (npc.hasMoved) {
                if (hpRatio == 127) {
                    npc.teleport(npc.turnSpeed, npc.lastAction);
                } else {
                    MoveMode state;
                    if (hpRatio != -1) {
                        state = (MoveMode) TlsSocket.findByCode(movModes, hpRatio);
                    } else {
                        state = EntityTables.entityStates[entityIdx];
                    }
                    npc.moveTo(npc.turnSpeed, npc.lastAction, state);
                }
            }
        }

        // Verify byte consumption matches length
        if ((reader.position - startPos) != length) {
            // The message shows the consumed count followed by the expected length, for example
            // "37 40".
            throw new RuntimeException((reader.position - startPos) + " " + length);
        }

    }


    /**
     * Places a map object into the renderer's scene at a tile location.
     *
     * <p>The object's height is the average of the four corner heights around its centre.
     * Depending on the object type it is added as a ground decoration (22), a wall (0-3),
     * a combined object (4-8) or an object (9-21), and the shade, tile flag and collision
     * data are updated.</p>
     *
     * <p>A definition with an animation or an animator is placed as a {@link DefinitionArchive};
     * otherwise its model is built with {@code getLitModel()}.</p>
     *
     * @param depth The plane
     * @param x The X coordinate in tile space
     * @param z The Z coordinate in tile space
     * @param baseX The object definition id
     * @param orientation The object orientation (0-3)
     * @param objectType The object type (0-22, affects rendering path)
     * @param renderer The SceneRenderer to add the object model into
     * @param session The SessionData for collision flags (may be null)
     */
    public static final void placeObject(int depth, int x, int z, int baseX, int orientation, int objectType, SceneRenderer renderer, SessionData session) {
        int month = GameClient.elapsedTicks;

        // Track the lowest plane used
        if (depth < TileData2.lowestPlane) {
            // Holds the lowest plane passed in so far. The value only ever decreases.
            TileData2.lowestPlane = depth;
        }

        // Load object definition from cache
        ObjectDefinition objectData = MapZone2.loadDefinition(baseX);

        // Compute object dimensions (swap width/length if rotated 90° or 270°)
        int tileWidth;
        int tileLength;
        // Orientations 1 and 3 swap the two sizes, so a 2x3 definition placed at orientation 1
        // becomes 3 wide and 2 long.
        if (orientation != 1 && orientation != 3) {
            tileWidth = objectData.sizeX;
            tileLength = objectData.sizeY;
        } else {
            tileWidth = objectData.sizeY;
            tileLength = objectData.sizeX;
        }

        // Clip to map boundaries
        int tileXStart;
        int tileXEnd;
        // These are the tile corners on either side of the centre. Width 3 at x=10 gives 11 and
        // 12, while width 1 gives x and x+1. If the object would pass 104, both fall back to x and
        // x+1.
        if (tileWidth + x <= 104) {
            tileXStart = (tileWidth >> 1) + x;
            tileXEnd = (tileWidth + 1 >> 1) + x;
        } else {
            tileXEnd = x + 1;
            tileXStart = x;
        }

        int tileZStart;
        int tileZEnd;
        if (tileLength + z <= 104) {
            tileZStart = (tileLength >> 1) + z;
            tileZEnd = (tileLength + 1 >> 1) + z;
        } else {
            tileZEnd = z + 1;
            tileZStart = z;
        }

        // Compute object height as average of four corner tiles
        int[][] heights = TileData2.tileHeights[depth];
        // The four corners are averaged with >>2. Heights of 100, 104, 108 and 112 sum to 424,
        // which gives 106.
        int objectY = (heights[tileXEnd][tileZEnd] + heights[tileXStart][tileZStart] + heights[tileXEnd][tileZStart] + heights[tileXStart][tileZEnd]) >> 2;

        // Compute object position in world units (128 units per tile)
        int worldX = (x << 7) + (tileWidth << 6);
        // Each tile is 128 units and each half tile 64, so x=10 with width 3 gives 1280+192=1472,
        // the object's centre.
        int worldY = (z << 7) + (tileLength << 6);

        // Build selection/collision info
        long selectID = Actor.packInfo(x, z, 2, objectData.interactType == 0, baseX);

        // The orientation goes in bits 6 and up and the type in the low six bits. Orientation 2
        // with type 10 gives 128+10=138. Types up to 22 fit below 64.
        int finalOrientation = (orientation << 6) + objectType;

        if (objectData.itemSupport == 1) {
            // The highest packed value is 3<<6 plus 22, which is 214. That stays below 0x100, so
            // this bit never overlaps the other fields.
            finalOrientation += 0x100; // Mirror flag
        }

        // This runs for every object that has a model, before and independently of the type
        // routing.
        if (objectData.hasAnyModel()) {
            MessageFactory.applyEffect(depth, x, z, objectData, orientation);
        }

        // Route by object type
        if (objectType == 22) {
            // Ground decoration
            Model model;
            // Every branch makes the same choice: a static lit model unless the definition has an
            // animation or child ids, in which case a DefinitionArchive is built to animate it.
            if (objectData.animId == -1 && objectData.childIds == null) {
                model = objectData.getLitModel(22, orientation, heights, worldX, objectY, worldY);
            } else {
                model = new DefinitionArchive(baseX, 22, orientation, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            renderer.addGroundDecor(depth, x, z, objectY, model, selectID, finalOrientation);
            // Only clipType 1 marks the tile. session.data is cast to an int[][] indexed by x and
            // then z. A null session skips all collision writes.
            if (objectData.clipType == 1 && session != null) {
                ((int[][]) session.data)[x][z] |= 0x40000;
            }
        } else if (objectType == 10 || objectType == 11) {
            // Object spanning its full size
            Model model;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model = objectData.getLitModel(10, orientation, heights, worldX, objectY, worldY);
            } else {
                model = new DefinitionArchive(baseX, 10, orientation, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            if (model != null) {
                // 256 for type 11, 0 for type 10
                int wallOffset = (objectType == 11) ? 256 : 0;
                // addObject reports whether it placed the object. Shading is applied only when it
                // did and the definition is clipped.
                boolean wallPlaced = renderer.addObject(depth, x, z, objectY, tileWidth, tileLength, model, wallOffset, selectID, finalOrientation);
                if (wallPlaced && objectData.clipped) {
                    // Compute shade from the model height
                    int wallHeight;
                    // The shade is the model height divided by 4, capped at 30. A height of 80
                    // gives 20 and a height of 200 gives 30. Models that are not animated use 15.
                    if (model instanceof AnimatedModel) {
                        AnimatedModel npcModel = (AnimatedModel)model;
                        npcModel.prepare();
                        wallHeight = npcModel.height / 4;
                        if (wallHeight > 30) {
                            wallHeight = 30;
                        }
                    } else {
                        wallHeight = 15;
                    }

                    // Mark shade onto affected tiles
                    for (int x2 = 0; x2 <= tileWidth; ++x2) {
                        for (int z2 = 0; z2 <= tileLength; ++z2) {
                            if (wallHeight > CacheFileNames.levelBytes[depth][x + x2][z + z2]) {
                                CacheFileNames.levelBytes[depth][x + x2][z + z2] = (byte) wallHeight;
                            }
                        }
                    }
                }
            }

            // Register as interactive if needed
            if (objectData.clipType != 0 && session != null) {
                // Collision uses the full rotated footprint, passed as x, z, width, projectile
                // flag and length.
                session.addObjectFlags(x, z, tileWidth, objectData.blocksProjectiles, tileLength);
            }
        } else if (objectType >= 12) {
            // Single-tile object
            Model model;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model = objectData.getLitModel(objectType, orientation, heights, worldX, objectY, worldY);
            } else {
                model = new DefinitionArchive(baseX, objectType, orientation, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            // The renderer always receives a 1x1 footprint here, but the collision call below
            // still uses the definition's rotated size.
            renderer.addObject(depth, x, z, objectY, 1, 1, model, 0, selectID, finalOrientation);
            // Types 12-17 except 13 on upper planes
            if (objectType >= 12) {
                // Applies only on planes above 0 and only to types 12 to 17, excluding 13.
                if (objectType <= 17 && objectType != 13 && depth > 0) {
                    CacheFileNames.levelFlags[depth][x][z] |= 0x924;
                }
            }
            if (objectData.clipType != 0 && session != null) {
                session.addObjectFlags(x, z, tileWidth, objectData.blocksProjectiles, tileLength);
            }
        } else if (objectType == 0) {
            // Straight wall
            Model model;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model = objectData.getLitModel(0, orientation, heights, worldX, objectY, worldY);
            } else {
                model = new DefinitionArchive(baseX, 0, orientation, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            // angleA and angleB are indexed by orientation, so orientation must be 0 to 3 for any
            // wall type.
            renderer.addWallObject(depth, x, z, objectY, model, null, TileData2.angleA[orientation], 0, selectID, finalOrientation);
            // Each orientation sets the two corner entries along one edge of the tile to 50.
            // Orientation 0 uses (x,z) and (x,z+1), and orientation 2 uses (x+1,z) and (x+1,z+1).
            if (orientation == 0) {
                if (objectData.clipped) {
                    CacheFileNames.levelBytes[depth][x][z] = 50;
                    CacheFileNames.levelBytes[depth][x][z + 1] = 50;
                }
                if (objectData.castsShadow) CacheFileNames.levelFlags[depth][x][z] |= 0x249;
            } else if (orientation == 1) {
                if (objectData.clipped) {
                    CacheFileNames.levelBytes[depth][x][z + 1] = 50;
                    CacheFileNames.levelBytes[depth][x + 1][z + 1] = 50;
                }
                if (objectData.castsShadow) CacheFileNames.levelFlags[depth][x][z + 1] |= 0x492;
            } else if (orientation == 2) {
                if (objectData.clipped) {
                    CacheFileNames.levelBytes[depth][x + 1][z] = 50;
                    CacheFileNames.levelBytes[depth][x + 1][z + 1] = 50;
                }
                if (objectData.castsShadow) CacheFileNames.levelFlags[depth][x + 1][z] |= 0x249;
            } else if (orientation == 3) {
                if (objectData.clipped) {
                    CacheFileNames.levelBytes[depth][x][z] = 50;
                    CacheFileNames.levelBytes[depth][x + 1][z] = 50;
                }
                if (objectData.castsShadow) CacheFileNames.levelFlags[depth][x][z] |= 0x492;
            }

            // Register as interactive if needed
            if (objectData.clipType != 0 && session != null) {
                // Walls register through addWallFlags, which takes the type and orientation rather
                // than a footprint.
                session.addWallFlags(x, z, objectType, objectData.blocksProjectiles, orientation);
            }

            // Set block flags based on wall type
            if (objectData.wallType != 16) {
                // A wallType of 16 leaves the block flags untouched.
                renderer.setBlockFlags(depth, x, z, objectData.wallType);
            }
        } else if (objectType == 1) {
            // Wall corner
            Model model;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model = objectData.getLitModel(1, orientation, heights, worldX, objectY, worldY);
            } else {
                model = new DefinitionArchive(baseX, 1, orientation, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            // A corner uses angleB. When clipped, it shades only the single corner that the
            // orientation selects.
            renderer.addWallObject(depth, x, z, objectY, model, null, TileData2.angleB[orientation], 0, selectID, finalOrientation);
            // Shade corner tile based on wall direction
            if (objectData.clipped) {
                if (orientation == 0) {
                    CacheFileNames.levelBytes[depth][x][z + 1] = 50;
                } else if (orientation == 1) {
                    CacheFileNames.levelBytes[depth][x + 1][z + 1] = 50;
                } else if (orientation == 2) {
                    CacheFileNames.levelBytes[depth][x + 1][z] = 50;
                } else if (orientation == 3) {
                    CacheFileNames.levelBytes[depth][x][z] = 50;
                }
            }

            // Register as interactive if needed
            if (objectData.clipType != 0 && session != null) {
                session.addWallFlags(x, z, objectType, objectData.blocksProjectiles, orientation);
            }
        } else if (objectType == 2) {
            // Wall made of two segments
            int opposite = (orientation + 1) & 3;

            // The second segment faces the next orientation, wrapping around, so orientation 3
            // pairs with 0. The first segment's model is built with orientation+4.
            Model model1;
            Model model2;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model1 = objectData.getLitModel(2, orientation + 4, heights, worldX, objectY, worldY);
                model2 = objectData.getLitModel(2, opposite, heights, worldX, objectY, worldY);
            } else {
                model1 = new DefinitionArchive(baseX, 2, orientation + 4, depth, x, z, objectData.animId, objectData.animationMode, null);
                model2 = new DefinitionArchive(baseX, 2, opposite, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            renderer.addWallObject(depth, x, z, objectY, model1, model2, TileData2.angleA[orientation], TileData2.angleA[opposite], selectID, finalOrientation);
            // Each orientation ORs flags into two cells.
            if (objectData.castsShadow) {
                if (orientation == 0) {
                    CacheFileNames.levelFlags[depth][x][z] |= 0x249;
                    CacheFileNames.levelFlags[depth][x][z + 1] |= 0x492;
                } else if (orientation == 1) {
                    CacheFileNames.levelFlags[depth][x][z + 1] |= 0x492;
                    CacheFileNames.levelFlags[depth][x + 1][z] |= 0x249;
                } else if (orientation == 2) {
                    CacheFileNames.levelFlags[depth][x + 1][z] |= 0x249;
                    CacheFileNames.levelFlags[depth][x][z] |= 0x492;
                } else if (orientation == 3) {
                    CacheFileNames.levelFlags[depth][x][z] |= 0x492;
                    CacheFileNames.levelFlags[depth][x][z] |= 0x6db;
                }
            }

            // Register as interactive if needed
            if (objectData.clipType != 0 && session != null) {
                session.addWallFlags(x, z, objectType, objectData.blocksProjectiles, orientation);
            }

            // Set block flags based on wall type
            if (objectData.wallType != 16) {
                renderer.setBlockFlags(depth, x, z, objectData.wallType);
            }
        } else if (objectType == 3) {
            // Wall corner
            Model model;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model = objectData.getLitModel(3, orientation, heights, worldX, objectY, worldY);
            } else {
                model = new DefinitionArchive(baseX, 3, orientation, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            // Set up the same way as type 1, including the angle table, the corner shading and the
            // collision call, but its model is built as type 3.
            renderer.addWallObject(depth, x, z, objectY, model, null, TileData2.angleB[orientation], 0, selectID, finalOrientation);
            // Shade corner tile based on wall direction
            if (objectData.clipped) {
                if (orientation == 0) {
                    CacheFileNames.levelBytes[depth][x][z + 1] = 50;
                } else if (orientation == 1) {
                    CacheFileNames.levelBytes[depth][x + 1][z + 1] = 50;
                } else if (orientation == 2) {
                    CacheFileNames.levelBytes[depth][x + 1][z] = 50;
                } else if (orientation == 3) {
                    CacheFileNames.levelBytes[depth][x][z] = 50;
                }
            }

            // Register as interactive if needed
            if (objectData.clipType != 0 && session != null) {
                session.addWallFlags(x, z, objectType, objectData.blocksProjectiles, orientation);
            }
        } else if (objectType == 9) {
            // Single-tile object that also sets block flags
            Model model;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model = objectData.getLitModel(objectType, orientation, heights, worldX, objectY, worldY);
            } else {
                model = new DefinitionArchive(baseX, objectType, orientation, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            // Uses a 1x1 renderer footprint and full-size collision, as types 12 and up do. Like
            // walls, it also sets block flags.
            renderer.addObject(depth, x, z, objectY, 1, 1, model, 0, selectID, finalOrientation);
            if (objectData.clipType != 0 && session != null) {
                session.addObjectFlags(x, z, tileWidth, objectData.blocksProjectiles, tileLength);
            }

            if (objectData.wallType != 16) {
                renderer.setBlockFlags(depth, x, z, objectData.wallType);
            }
        } else if (objectType == 4) {
            // Combined object without offset
            Model model;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model = objectData.getLitModel(4, orientation, heights, worldX, objectY, worldY);
            } else {
                model = new DefinitionArchive(baseX, 4, orientation, depth, x, z, objectData.animId, objectData.animationMode, null);
            }
            // Both offsets are 0, so the decoration sits exactly at the tile anchor.
            renderer.addDecoration(depth, x, z, objectY, model, null, TileData2.angleA[orientation], 0, 0, 0, selectID, finalOrientation);
        } else if (objectType == 5) {
            // Combined object offset by the existing object's wall type
            int wallType = 16;
            // A key of 0 is treated as no wall, which keeps the default of 16. Otherwise the
            // wall's own definition supplies wallType. The offset is then wallType times scaleX or
            // scaleY for the orientation.
            long existingID = renderer.getWallKey(depth, x, z);
            if (existingID != 0) {
                wallType = MapZone2.loadDefinition(CacheFiles.getIdFromKey(existingID)).wallType;
            }

            Model model;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model = objectData.getLitModel(4, orientation, heights, worldX, objectY, worldY);
            } else {
                model = new DefinitionArchive(baseX, 4, orientation, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            renderer.addDecoration(depth, x, z, objectY, model, null, TileData2.angleA[orientation], 0, wallType * TileData2.scaleX[orientation], wallType * TileData2.scaleY[orientation], selectID, finalOrientation);
        } else if (objectType == 6) {
            // Combined object with half the offset
            int wallType = 8;
            long existingID = renderer.getWallKey(depth, x, z);
            if (existingID != 0) {
                wallType = MapZone2.loadDefinition(CacheFiles.getIdFromKey(existingID)).wallType / 2;
            }

            Model model;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model = objectData.getLitModel(4, orientation + 4, heights, worldX, objectY, worldY);
            } else {
                model = new DefinitionArchive(baseX, 4, orientation + 4, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            renderer.addDecoration(depth, x, z, objectY, model, null, 256, orientation, wallType * TileData2.scaleX2[orientation], wallType * TileData2.scaleY2[orientation], selectID, finalOrientation);
        } else if (objectType == 7) {
            // Rotated combined object
            int rotated = (orientation + 2) & 3;
            // The orientation is rotated by two steps, so 1 becomes 3. The model is built with
            // that value plus 4, and no offset is applied.
            Model model;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model = objectData.getLitModel(4, rotated + 4, heights, worldX, objectY, worldY);
            } else {
                model = new DefinitionArchive(baseX, 4, rotated + 4, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            renderer.addDecoration(depth, x, z, objectY, model, null, 256, rotated, 0, 0, selectID, finalOrientation);
        } else if (objectType == 8) {
            // Combined object with two models
            int wallType = 8;
            long existingID = renderer.getWallKey(depth, x, z);
            if (existingID != 0) {
                wallType = MapZone2.loadDefinition(CacheFiles.getIdFromKey(existingID)).wallType / 2;
            }

            // The second model uses the orientation two steps round, with 4 added, exactly as the
            // first uses orientation+4. The offset follows the same halved-wallType rule as type
            // 6.
            int opposite = (orientation + 2) & 3;
            Model model1;
            Model model2;
            if (objectData.animId == -1 && objectData.childIds == null) {
                model1 = objectData.getLitModel(4, orientation + 4, heights, worldX, objectY, worldY);
                model2 = objectData.getLitModel(4, opposite + 4, heights, worldX, objectY, worldY);
            } else {
                model1 = new DefinitionArchive(baseX, 4, orientation + 4, depth, x, z, objectData.animId, objectData.animationMode, null);
                model2 = new DefinitionArchive(baseX, 4, opposite + 4, depth, x, z, objectData.animId, objectData.animationMode, null);
            }

            renderer.addDecoration(depth, x, z, objectY, model1, model2, 256, orientation, wallType * TileData2.scaleX2[orientation], wallType * TileData2.scaleY2[orientation], selectID, finalOrientation);
        }
    }
}
