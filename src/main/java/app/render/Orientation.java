/*
 * Defines six coded constants whose getCode returns the second constructor value, plus two static
 * helpers. decodeUpdates parses one update packet for the actors held in GameClient.npcs. A
 * bit-packed section keeps, moves or removes the actors already listed in npcIndices, adds new
 * ones, and queues any that carry extra data in deferredIds. After aligning to a byte boundary it
 * reads each queued actor's flag-selected blocks, then frees removed actors and checks that the
 * packet was read to its exact end. charHash turns a character into a sort key that ignores case.
 */
package app.render;

import app.compat.bridge.TaggedHolder;

public enum Orientation implements CodedEnum
{
    NONE(0, -1), FIRST(1, 2), SECOND(2, 3), THIRD(3, 4), FOURTH(4, 5), FIFTH(5, 6);

    public final int index;

    /**
     * getCode returns this field, so NONE codes as -1 while its index is 0.
     */
    public final int value;

    // The colours each of a player's five colour slots may take (hue << 10 | saturation << 7 |
    // lightness): red, yellow, green, cyan, grey.
    public static short[][] lookupTable = {{960, 11200, 22464, 32704, 64}, {960, 11200, 22464, 32704, 64},
        {960, 11200, 22464, 32704, 64}, {960, 11200, 22464, 32704, 64}, {960, 11200, 22464, 32704, 64}};

    public static String label;

    Orientation(int index, int value)
    {
        this.index = index;
        this.value = value;
    }

    /**
     * Decodes actor related updates from the network.
     * @param flag whether position deltas are read as 8 bits instead of 5
     * @param reader the network reader containing data
     */
    public static final void decodeUpdates(boolean flag, BitReader reader)
    {
        // Both counters restart at zero each call, so removedIds and deferredIds are refilled from
        // slot 0 for this packet only.
        GameClient.removedCount = 0;
        GameClient.deferredCount = 0;

        // Switches the reader to bit mode; every readBits call up to alignToByte depends on this.
        reader.byteToBitPosition();

        // The count of previously listed actors the server still describes. If npcCount is 10 and
        // this reads 7, the entries at list positions 7, 8 and 9 are queued for removal below.
        int lastActor = reader.readBits(8);

        if (lastActor < GameClient.npcCount)
        {
            for (int i = lastActor; i < GameClient.npcCount; i++)
                GameClient.removedIds[GameClient.removedCount++] = GameClient.npcIndices[i];
        }

        // A count above the local list means the packet cannot match the tracked actors, so
        // decoding stops.
        if (lastActor > GameClient.npcCount)
            throw new RuntimeException("");

        // The list is rebuilt in place: the write position npcCount never passes the read position
        // i, so each kept index is copied before its slot can be overwritten.
        GameClient.npcCount = 0;

        for (int i = 0; i < lastActor; i++)
        {
            int index = GameClient.npcIndices[i];
            WidgetNode node = GameClient.npcs[index];

            // Bit 0 means no change; the actor stays listed and is stamped with the current cycle.
            int action = reader.readBits(1);

            if (action == 0)
            {
                GameClient.npcIndices[GameClient.npcCount++] = index;
                node.lastCycle = GameClient.cycle;
            }
            else
            {
                // Two bits pick the update: 0 keeps the actor and queues extra data, 1 adds one
                // normal step, 2 adds one slow step or two fast steps, 3 removes it.
                int updateType = reader.readBits(2);

                if (updateType == 0)
                {
                    GameClient.npcIndices[GameClient.npcCount++] = index;
                    node.lastCycle = GameClient.cycle;
                    GameClient.deferredIds[GameClient.deferredCount++] = index;
                }
                else if (updateType == 1)
                {
                    GameClient.npcIndices[GameClient.npcCount++] = index;
                    node.lastCycle = GameClient.cycle;
                    // Three bits give a direction from 0 to 7.
                    int dir = reader.readBits(3);
                    node.addStep(dir, MoveMode.NORMAL);
                    int moreInfoFlag = reader.readBits(1);

                    if (moreInfoFlag == 1)
                        GameClient.deferredIds[GameClient.deferredCount++] = index;
                }
                else if (updateType == 2)
                {
                    GameClient.npcIndices[GameClient.npcCount++] = index;
                    node.lastCycle = GameClient.cycle;
                    int isRunning = reader.readBits(1);

                    if (isRunning == 1)
                    {
                        // A run sends two directions, each added as a FAST step, in stream order.
                        int dir = reader.readBits(3);
                        node.addStep(dir, MoveMode.FAST);
                        int dir2 = reader.readBits(3);
                        node.addStep(dir2, MoveMode.FAST);
                    }
                    else
                    {
                        int dir = reader.readBits(3);
                        node.addStep(dir, MoveMode.SLOW);
                    }

                    int moreInfoFlag = reader.readBits(1);

                    if (moreInfoFlag == 1)
                        GameClient.deferredIds[GameClient.deferredCount++] = index;
                }
                else if (updateType == 3)
                    GameClient.removedIds[GameClient.removedCount++] = index;
            }
        }

        // New actors are read while at least 28 bits remain before the end of the packet. With
        // packetSize 100 (800 bits) and bitPosition 780 only 20 remain, so the loop ends.
        while (GameClient.modeController.packetSize * 8 - reader.bitPosition >= 28)
        {
            int playerIndex = reader.readBits(16);

            // 65535 marks the end of the new-actor list.
            if (playerIndex == 65535)
                break;

            // An index beyond the npcs array or a full index list cannot be stored, so decoding
            // throws with both numbers.
            if (playerIndex >= GameClient.npcs.length || GameClient.npcCount >= GameClient.npcIndices.length)
                throw new RuntimeException(playerIndex + "," + GameClient.npcCount);

            boolean isNew = false;

            // A fresh node starts with an empty label and tickCount 31; isNew limits the speed
            // setup below to such nodes.
            if (GameClient.npcs[playerIndex] == null)
            {
                GameClient.npcs[playerIndex] = new WidgetNode();
                GameClient.npcs[playerIndex].label = "";
                GameClient.npcs[playerIndex].tickCount = 31;
                isNew = true;
            }

            WidgetNode node = GameClient.npcs[playerIndex];
            GameClient.npcIndices[GameClient.npcCount++] = playerIndex;
            node.lastCycle = GameClient.cycle;

            int jumpFlag  = reader.readBits(1);
            // Three bits select an entry in speedTable, which is applied to fontSize and
            // tickCounter only for new nodes.
            int speed = GameClient.speedTable[reader.readBits(3)];

            if (isNew) {
                node.fontSize = speed;
                node.tickCounter = speed;
            }

            int x;
            // flag picks 8-bit or 5-bit deltas, both read as two's complement: a 5-bit 20 becomes
            // 20 - 32 = -12 and an 8-bit 200 becomes -56, giving ranges -16..15 and -128..127.
            if (flag) {
                x = reader.readBits(8);
                if (x > 127) {
                    x -= 256;
                }
            } else {
                x = reader.readBits(5);
                if (x > 15) {
                    x -= 32;
                }
            }

            boolean hasFaceEntityInfo = reader.readBits(1) == 1;
            if (hasFaceEntityInfo) {
                // The 32 bits are read and discarded so the following fields stay in place.
                reader.readBits(32);
            }

            int moreInfoFlag = reader.readBits(1);
            if (moreInfoFlag == 1)
                GameClient.deferredIds[GameClient.deferredCount++] = playerIndex;

            // The y delta follows the face-entity and extra-data bits; this read order must match
            // the stream or every later field shifts.
            int y;
            if (flag) {
                y = reader.readBits(8);
                if (y > 127) {
                    y -= 256;
                }
            } else {
                y = reader.readBits(5);
                if (y > 15) {
                    y -= 32;
                }
            }

            // Fourteen bits give a definition id from 0 to 16383; StateCopier.apply runs only once
            // the definition is set.
            int definitionId = reader.readBits(14);
            node.definition = Mode.loadDefinition(definitionId);
            StateCopier.apply(node);

            // A definition-derived scriptStackLimit of 0 forces fontSize to 0, overriding the
            // speed set above.
            if (node.scriptStackLimit == 0) {
                node.fontSize = 0;
            }

            Actor player = SessionData.viewState;

            // Positions are relative to the local view actor: a head x of 3200 and a delta of -12
            // place the actor at 3188.
            int localX = player.scriptIntStack[0] + x;
            int localY = player.scriptIntSlots[0] + y;
            boolean hasJump = jumpFlag == 1;
            int curSeqId = node.cursorState;

            // A current sequence whose definition has scaleY 1 is dropped when the actor is
            // placed.
            if (curSeqId != -1 && DefinitionArchive.getDefinition(curSeqId).scaleY == 1) {
                node.cursorState = -1;
            }

            // A jump discards the path and places the actor on a single point. lastMouseX is
            // loginStage * 64 + x * 128, so loginStage 1 at x 50 gives 64 + 6400 = 6464.
            if (hasJump)
            {
                node.scriptIntStack[0] = localX;
                node.scriptIntSlots[0] = localY;
                node.scriptStackTop = 0;
                node.scriptArgDepth = 0;
                node.scriptLocalDepth = 0;
                node.lastMouseX = node.loginStage * 64 + node.scriptIntStack[0] * 128;
                node.lastMouseY = node.loginStage * 64 + node.scriptIntSlots[0] * 128;
            }
            else
            {
                int dx = localX - node.scriptIntStack[0];
                int dy = localY - node.scriptIntSlots[0];

                // A move of more than 8 in either axis from the current head is handled like a
                // jump, not added as a step.
                if (dx < -8 || dx > 8 || dy < -8 || dy > 8)
                {
                    node.scriptIntStack[0] = localX;
                    node.scriptIntSlots[0] = localY;
                    node.scriptStackTop = 0;
                    node.scriptArgDepth = 0;
                    node.scriptLocalDepth = 0;
                    node.lastMouseX = node.loginStage * 64 + node.scriptIntStack[0] * 128;
                    node.lastMouseY = node.loginStage * 64 + node.scriptIntSlots[0] * 128;
                }
                else
                {
                    // History depth is capped at 9, so the position arrays are indexed 0 to 9 and
                    // the oldest entry falls off once full.
                    if (node.scriptStackTop < 9)
                        node.scriptStackTop++;

                    // Copying from the top down moves each entry before the one below overwrites
                    // it, which frees slot 0 for the new head.
                    for (int step = node.scriptStackTop; step > 0; step--)
                    {
                        node.scriptIntStack[step] = node.scriptIntStack[step - 1];
                        node.scriptIntSlots[step] = node.scriptIntSlots[step - 1];
                        node.scriptObjectStack[step] = node.scriptObjectStack[step - 1];
                    }

                    node.scriptIntStack[0] = localX;
                    node.scriptIntSlots[0] = localY;
                    node.scriptObjectStack[0] = MoveMode.NORMAL;
                }
            }
        }

        // Switches back to byte reads for the extended blocks of the queued actors.
        reader.alignToByte();

        for (int i = 0; i < GameClient.deferredCount; i++)
        {
            int index = GameClient.deferredIds[i];
            WidgetNode node = GameClient.npcs[index];
            // The mask grows by up to two bytes: 0x10 in the first byte asks for a second byte
            // shifted 8, and 0x100 in the result asks for a third shifted 16. Bytes 0x12, 0x01
            // give 0x112, and a third byte 0x04 then makes 0x40112. The blocks below must be read
            // in this exact order.
            int updateEntityFlag = reader.readUnsignedByte();

            if ((updateEntityFlag & 16) != 0)
                updateEntityFlag += reader.readUnsignedByte() << 8;

            if ((updateEntityFlag & 256) != 0)
                updateEntityFlag += reader.readUnsignedByte() << 16;

            if ((updateEntityFlag & 4096) != 0)
            {
                // Bit 1 clears the target. Otherwise bits 2, 4, 8 and 16 select the optional delay
                // list, frame indices, top-up indices and interpolation flag, in that order.
                int t = reader.readUnsignedByteA();

                if ((t & 1) == 1) {
                    node.primaryTarget = null;
                } else {
                    int[] delay = null;

                    if ((t & 2) == 2) {
                        // A delay of 65535 is stored as -1.
                        int delayCount = reader.readUnsignedByteNegated();
                        delay = new int[delayCount];

                        for (int j = 0; j < delayCount; j++) {
                            int delayValue = reader.readUnsignedShortLE();
                            if (delayValue == 65535) {
                                delayValue = -1;
                            }

                            delay[j] = delayValue;
                        }
                    }

                    short[] targetFrameIndex = null;

                    if ((t & 4) == 4) {
                        // The counts come from the actor's current definition, not from the
                        // stream, so the definition must already match the server's for the read
                        // to stay aligned.
                        int targetFrameCount = node.definition.recolorFrom != null ? node.definition.recolorFrom.length : 0;
                        targetFrameIndex = new short[targetFrameCount];
                        for (int j = 0; j < targetFrameCount; j++) {
                            targetFrameIndex[j] = (short) reader.readUnsignedShortLE();
                        }
                    }

                    short[] targetTopupIndex = null;
                    if ((t & 8) == 8) {
                        int targetTopupIndexCount = node.definition.retextureFrom != null ? node.definition.retextureFrom.length : 0;
                        targetTopupIndex = new short[targetTopupIndexCount];
                        for (int j = 0; j < targetTopupIndexCount; j++) {
                            targetTopupIndex[j] = (short) reader.readUnsignedShortA();
                        }
                    }

                    boolean noInterpolation = false;
                    if ((t & 16) != 0) {
                         noInterpolation = reader.readUnsignedByteA() == 1;
                    }

                    // Post-increment gives each new target a distinct, rising number from the
                    // shared counter.
                    long skipCount = WidgetNode.defaultLevel++;
                    node.primaryTarget = new Constants(skipCount, delay, targetFrameIndex, targetTopupIndex, noInterpolation);
                }
            }

            if ((updateEntityFlag & 0x10000) != 0) {
                // Each of the 8 mask bits selects a slot that reads an int and a short; unset
                // slots become -1. A mask of 5 fills slots 0 and 2.
                int t = reader.readUnsignedByte();
                int[] targetSpotAnims = new int[8];
                short[] targetIdleSeq = new short[8];
                for (int event = 0; event < 8; event++) {
                    if ((t & 1 << event) != 0) {
                        targetSpotAnims[event] = reader.readInt();
                        targetIdleSeq[event] = (short) reader.readUnsignedShortA();
                    } else {
                        targetSpotAnims[event] = -1;
                        targetIdleSeq[event] = -1;
                    }
                }

                // The holder is built once from the current definition and reused; a definition
                // change below sets it back to null.
                if (node.colorCache == null) {
                    node.colorCache = new TaggedHolder(node.definition);
                }

                TaggedHolder overrides = node.colorCache;
                overrides.primary = targetSpotAnims;
                overrides.secondary = targetIdleSeq;
            }

            if ((updateEntityFlag & 0x40000) != 0) {
                // Each of the 15 mask bits chooses a stream value or the definition's default, in
                // the listed order; a mask of 3 reads the first two and takes defaults for the
                // rest. The byte-order variant differs per field and must match the stream.
                int t = reader.readIntOrderB();
                node.lastWorldId = (t & 1) != 0 ? reader.readUnsignedShort() : node.definition.idleAnimation;
                node.nextWorldId = (t & 2) != 0 ? reader.readUnsignedShortA() : node.definition.turnLeftAnimation;
                node.selectedWorld = (t & 4) != 0 ? reader.readUnsignedShortB() : node.definition.turnRightAnimation;
                node.pendingWorld = (t & 8) != 0 ? reader.readUnsignedShortA() : node.definition.walkAnimation;
                node.worldLoadState = (t & 16) != 0 ? reader.readUnsignedShortB() : node.definition.walkBackAnimation;
                node.worldPingState = (t & 32) != 0 ? reader.readUnsignedShortA() : node.definition.walkLeftAnimation;
                node.worldCount = (t & 64) != 0 ? reader.readUnsignedShortLE() : node.definition.walkRightAnimation;
                node.maxWorldCount = (t & 128) != 0 ? reader.readUnsignedShortB() : node.definition.runAnimation;
                node.currentWorld = (t & 256) != 0 ? reader.readUnsignedShortA() : node.definition.runBackAnimation;
                node.currentPlayerCount = (t & 512) != 0 ? reader.readUnsignedShort() : node.definition.runLeftAnimation;
                node.currentWorldType = (t & 1024) != 0 ? reader.readUnsignedShortA() : node.definition.runRightAnimation;
                node.currentWorldFlags = (t & 2048) != 0 ? reader.readUnsignedShort() : node.definition.crawlAnimation;
                node.currentWorldRegion = (t & 4096) != 0 ? reader.readUnsignedShortA() : node.definition.crawlBackAnimation;
                node.currentWorldSlot = (t & 8192) != 0 ? reader.readUnsignedShortA() : node.definition.crawlLeftAnimation;
                node.currentWorldLocation = (t & 16384) != 0 ? reader.readUnsignedShortB() : node.definition.crawlRightAnimation;
            }

            if ((updateEntityFlag & 0x1) != 0) {
                // 65535 means no sequence and is stored as -1.
                int targetIdleSeq = reader.readUnsignedShortLE();
                if (targetIdleSeq == 65535) {
                    targetIdleSeq = -1;
                }

                int forceMove = reader.readUnsignedByte();
                int curSeqId = node.cursorState;

                // Receiving the sequence already playing does not replace it: restartMode 1 resets
                // the counters and takes the new byte, and restartMode 2 only resets cursorMode.
                if (targetIdleSeq == curSeqId && targetIdleSeq != -1) {
                    int prio = DefinitionArchive.getDefinition(targetIdleSeq).restartMode;
                    if (prio == 1) {
                        node.cursorX = 0;
                        node.cursorY = 0;
                        node.cursorLayer = forceMove;
                        node.cursorMode = 0;
                    }

                    if (prio == 2) {
                        node.cursorMode = 0;
                    }
                }
                else if (targetIdleSeq == -1 || curSeqId == -1 || DefinitionArchive.getDefinition(targetIdleSeq).priority >= DefinitionArchive.getDefinition(node.cursorState).priority) {
                    node.cursorState = targetIdleSeq;
                    node.cursorX = 0;
                    node.cursorY = 0;
                    node.cursorLayer = forceMove;
                    node.cursorMode = 0;
                    node.scriptArgDepth = node.scriptStackTop;
                }

            }

            if ((updateEntityFlag & 0x400) != 0) {
                // Four of the values are relative to the actor's head position and become absolute
                // once the head coordinates are added below; the two cycle-relative values become
                // absolute cycles.
                node.scrollOffsetX = reader.readShortSigned();
                node.frameCounter = reader.readMediumSigned();
                node.dragStartX = reader.readShortSigned();
                node.scrollOffsetY = reader.readMediumSigned();
                node.dragStartY = reader.readUnsignedShortB() + GameClient.cycle;
                node.selectedIndex = reader.readUnsignedShortB() + GameClient.cycle;
                node.pageIndex = reader.readUnsignedShortB();
                node.scriptStackTop = 1;
                node.scriptArgDepth = 0;

                node.scrollOffsetX += node.scriptIntStack[0];
                node.frameCounter += node.scriptIntSlots[0];
                node.dragStartX += node.scriptIntStack[0];
                node.scrollOffsetY += node.scriptIntSlots[0];
            }

            if ((updateEntityFlag & 0x2000) != 0) {
                node.levelOverride = reader.readIntOrderA();
            }

            if ((updateEntityFlag & 0x20) != 0) {
                // For clientVersion 212 or later the coordinates are stored as sent. Older
                // versions turn them into a facing angle instead.
                int sceneX = reader.readUnsignedShort();
                int sceneZ = reader.readUnsignedShortLE();
                boolean jump = (reader.readUnsignedByteNegated() == 1);
                node.loginPending = jump;
                if (GameClient.clientVersion >= 212) {
                    node.hoveredField = sceneX;
                    node.clickedField = sceneZ;
                } else {
                    int dstLocalX = ((sceneX - Constants.mapBaseX - Constants.mapBaseX) * 64);
                    int dstLocalZ = ((sceneZ - CacheFiles.mapBaseY - CacheFiles.mapBaseY) * 64);
                    int deltaX = node.lastMouseX - dstLocalX;
                    int deltaZ = node.lastMouseY - dstLocalZ;

                    // A zero offset leaves pendingFaceDir as it was. The mask wraps negative
                    // angles into 0..2047, so -512 becomes 1536.
                    if (deltaX != 0 || deltaZ != 0) {
                        // convert radians to the 0-2047 angle units
                        node.pendingFaceDir = (((int) (Math.atan2(deltaX, deltaZ) * 325.94932345220167)) & 2047);
                    }
                }
            }


            // interacting entity, 0xFFFFFF means none
            if ((updateEntityFlag & 0x80) != 0) {
                int targetFaceEntity = reader.readUnsignedShort();
                // A short and a byte form a 24-bit id: 0x1234 with a byte of 0x05 gives 0x051234.
                targetFaceEntity += reader.readUnsignedByteNegated() << 16;
                node.focusedField = 0x00FFFFFF == targetFaceEntity ? -1 : targetFaceEntity;
            }

            // hitmarks
            if ((updateEntityFlag & 0x2) != 0) {
                int hitmarkLength = reader.readUnsignedByteA();
                if (hitmarkLength > 0) {
                    for (int currentHitmarkSlot = 0; currentHitmarkSlot < hitmarkLength; currentHitmarkSlot++) {
                        int hitmarkId = reader.readShortSignedB();
                        int hitmarkValue1;
                        int hitmarkValue2;
                        int hitmarkValue3;
                        // 32767 marks the long form, which carries the real id and three values.
                        // 32766 marks an empty entry with every value -1. Any other id carries one
                        // value.
                        if (hitmarkId == 32767)
                        {
                            hitmarkId = reader.readShortSignedB();
                            hitmarkValue1 = reader.readShortSignedB();
                            hitmarkValue2 = reader.readShortSignedB();
                            hitmarkValue3 = reader.readShortSignedB();
                        } else if (hitmarkId != 32766) {
                            hitmarkValue1 = reader.readShortSignedB();
                            hitmarkValue2 = -1;
                            hitmarkValue3 = -1;
                        } else {
                            hitmarkValue1 = -1;
                            hitmarkId = -1;
                            hitmarkValue2 = -1;
                            hitmarkValue3 = -1;
                        }

                        // Every entry ends with one more value, read whichever form came before.
                        int hitmarkValue4 = reader.readShortSignedB();
                        node.addHitsplat(hitmarkId, hitmarkValue1, hitmarkValue2, hitmarkValue3, GameClient.cycle, hitmarkValue4);
                    }
                }

                int statUpdateLength = reader.readUnsignedByteC();
                if (statUpdateLength > 0) {
                    for (int currentSlot = 0; currentSlot < statUpdateLength; currentSlot++) {
                        int _constant = reader.readShortSignedB();
                        int statChangeType = reader.readShortSignedB();
                        // Type 32767 removes the first queued entry whose key matches the loaded
                        // definition. Other types add an entry, and the total byte is present only
                        // for types above 0; otherwise it equals enabled.
                        if (statChangeType == 32767) {
                            Key key = DataType.loadLocDefinition(_constant);
                            CacheNode2 statUpdate = (CacheNode2) node.slotQueue.removeFirst();

                            // The walk stops at the first match, so at most one entry is removed
                            // for each record.
                            while (statUpdate != null) {
                                if (key == statUpdate.primary) {
                                    statUpdate.unlink();
                                    break;
                                }

                                statUpdate = (CacheNode2) node.slotQueue.nextNode();
                            }
                        } else {
                            int amount = reader.readShortSignedB();
                            int enabled = reader.readUnsignedByte();
                            int total;
                            if (statChangeType > 0) {
                                total = reader.readUnsignedByte();
                            } else {
                                total = enabled;
                            }

                            node.addHealthBar(_constant, GameClient.cycle, statChangeType, amount, enabled, total);
                        }
                    }
                }
            }


            if ((updateEntityFlag & 0x4000) != 0) {
                node.label = reader.readString();
            }

            if ((updateEntityFlag & 0x8000) != 0) {
                node.tickCount = reader.readUnsignedByteNegated();
            }

            if ((updateEntityFlag & 0x20000) != 0) {
                int amount = reader.readUnsignedByte();
                for (int currentChat = 0; currentChat < amount; currentChat++) {
                    int effects = reader.readUnsignedByte();
                    int pattern = reader.readUnsignedShort();
                    int colour = reader.readIntOrderA();
                    // The int is split into its high and low 16 bits: 0x00030010 gives
                    // colourPacked 3 and timer 16.
                    int colourPacked = colour >> 16;
                    int timer = colour & 65535;
                    node.setEffect(effects, pattern, colourPacked, timer);
                }
            }

            if ((updateEntityFlag & 0x800) != 0) {
                // Two cycle-relative values are made absolute; the four that follow are truncated
                // to bytes.
                node.lastActionId = reader.readUnsignedShortLE() + GameClient.cycle;
                node.pendingActionId = reader.readUnsignedShortB() + GameClient.cycle;
                node.worldFlags = (byte) reader.readShortSigned();
                node.worldFlagsMask = (byte) reader.readMediumSigned();
                node.worldPlayerType = (byte) reader.readShortSigned();
                node.worldRegion = (byte) reader.readUnsignedByteC();
            }

            if ((updateEntityFlag & 0x200) != 0) {
                // Same layout as the 0x1000 block, but with different reader variants and a
                // separate counter, and the result goes to secondaryTarget.
                int t = reader.readUnsignedByteNegated();
                if ((t & 1) == 1) {
                    node.secondaryTarget = null;
                } else {
                    int[] delay = null;
                    if ((t & 2) == 2) {
                        int delayCount = reader.readUnsignedByteNegated();
                        delay = new int[delayCount];
                        for (int j = 0; j < delayCount; j++) {
                            int delayValue = reader.readUnsignedShort();
                            if (delayValue == 65535) {
                                delayValue = -1;
                            }

                            delay[j] = delayValue;
                        }
                    }

                    short[] targetFrameIndex = null;
                    if ((t & 4) == 4) {
                        int targetFrameCount = node.definition.recolorFrom != null ? node.definition.recolorFrom.length : 0;
                        targetFrameIndex = new short[targetFrameCount];
                        for (int j = 0; j < targetFrameCount; j++) {
                            targetFrameIndex[j] = (short) reader.readUnsignedShort();
                        }
                    }

                    short[] targetTopupIndex = null;
                    if ((t & 8) == 8) {
                        int targetTopupIndexCount = node.definition.retextureFrom != null ? node.definition.retextureFrom.length : 0;
                        targetTopupIndex = new short[targetTopupIndexCount];

                        for (int j = 0; j < targetTopupIndexCount; j++) {
                            targetTopupIndex[j] = (short) reader.readUnsignedShortA();
                        }
                    }

                    boolean noInterpolation = false;
                    if ((t & 16) != 0) {
                        noInterpolation = reader.readUnsignedByteA() == 1;
                    }

                    long skipCount = WidgetNode.defaultMode++;
                    node.secondaryTarget = new Constants(skipCount, delay, targetFrameIndex, targetTopupIndex, noInterpolation);
                }
            }

            // change definition
            if ((updateEntityFlag & 0x8) != 0) {
                int definitionId = reader.readUnsignedShortLE();
                // The colour holder is dropped so the next 0x10000 block builds one from the new
                // definition.
                node.definition = Mode.loadDefinition(definitionId);
                StateCopier.apply(node);
                node.colorCache = null;
            }

            if ((updateEntityFlag & 0x4) != 0) {
                String str = reader.readString();
                node.text = str;
                // The text stays for 100 ticks.
                node.textTicks = 100;
            }
            if ((updateEntityFlag & 0x40) != 0) {
                // Both values are read only to keep the position correct.
                reader.readUnsignedShortA();
                reader.readIntOrderB();
            }
        }

        for (int i = 0; i < GameClient.removedCount; i++) {
            int removed = GameClient.removedIds[i];
            // An actor queued for removal but re-added as new this cycle has a current lastCycle
            // and is kept.
            if (GameClient.npcs[removed].lastCycle != GameClient.cycle) {
                GameClient.npcs[removed].definition = null;
                GameClient.npcs[removed] = null;
            }
        }

        // Ending anywhere other than packetSize means the layout read differs from the one sent,
        // so decoding fails. Otherwise every listed index must still have a node.
        if (reader.position != GameClient.modeController.packetSize) {
            throw new RuntimeException(reader.position + "," + GameClient.modeController.packetSize);
        } else {
            for (int currentPlayer = 0; currentPlayer < GameClient.npcCount; currentPlayer++) {
                if (GameClient.npcs[GameClient.npcIndices[currentPlayer]] == null) {
                    throw new RuntimeException(currentPlayer + "," + GameClient.npcCount);
                }
            }
        }
    }

    public static int charHash(char c, Attribute attribute) {
        // Each character gets a slot of 16; an upper- or title-case letter is lowered and placed
        // one after its lower case. 'a' gives 1552 and 'A' gives 1553.
        int k = c << 4;
        if (java.lang.Character.isUpperCase(c) || java.lang.Character.isTitleCase(c)) {
            c = java.lang.Character.toLowerCase(c);
            k = (c << 4) + 1;
        }
        // Character 241 under SPANISH gets the fixed key 1762.
        if (c == 241 && attribute == Attribute.SPANISH) {
            k = 1762;
        }
        return k;
    }

    @Override
    public final int getCode() {
        return this.value;
    }
}
