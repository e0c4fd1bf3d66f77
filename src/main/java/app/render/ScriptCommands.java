/*
 * Runs client script opcodes in the 3100 to 3189 range against two shared stacks: ints in
 * RegionLoader.spriteIds indexed by ScriptState.stackPointer and strings in RegionLoader.labels
 * indexed by CursorHelper.frameIndex, where a pop pre-decrements and a push post-increments.
 * Handled opcodes return 1; any other returns 2 with both stacks untouched. Many handlers pack
 * their arguments into an Envelope from MessageFactory using the controller's cipher and enqueue
 * it, while others update GameClient fields or preferences, each preference write followed by
 * SpriteBank.saveState. A static decodeString turns stored bytes into text.
 */
package app.render;

import java.util.ArrayList;

public final class ScriptCommands {
    public int state;

    /**
     * Copies length bytes from offset as unsigned values, so bytes {72, 0, 105} become "Hi": zero
     * bytes are dropped rather than ending the string, and values outside 128-159 become the char
     * with the same code.
     */
    public static String decodeString(int offset, int length, byte[] bytes) {
        char[] chars = new char[length];
        int outLen = 0;

        for (int i = 0; i < length; i++) {
            int ch = bytes[i + offset] & 0xFF;
            if (ch != 0) {
                // bytes 128-159 go through a lookup table; unmapped ones become '?'
                if (ch >= 128 && ch < 160) {
                    ch = CacheFiles.charTable[ch - 128];
                    if (ch == 0) {
                        ch = 63;
                    }
                }
                chars[outLen++] = (char) ch;
            }
        }

        // Only the first outLen chars are used, so dropped zeros leave no gaps.
        return new String(chars, 0, outLen);
    }


    public static int[] indexTable = new int[]{0, 1, 2, 3};

    public static int[] onesTable = new int[]{1, 1, 1, 1};

    public static int tempA = 0;
    public static int tempB = 0;

    public String label;
    public int flags;
    public int offset;
    public int width;
    public String name;
    public int count;
    public String text;

    /**
     * True when bit 0 of flags is set, e.g. flags 5 gives true and flags 4 gives false.
     */
    public final boolean isFlagSet() {
        return ((this.flags & 0x1) != 0);
    }

    /**
     * comparison chooses primaryFont over secondaryFont in 3109 and 3140 and has no effect
     * elsewhere. Each handler pops exactly its arguments and pushes its results; a mismatch would
     * shift the slots every later opcode reads.
     */
    public static int executeCommand(final int opcode, final boolean comparison) {
        if (opcode == 3100) {
            // Pops one string and passes it to registerEntry with type 0.
            String s = RegionLoader.labels[--CursorHelper.frameIndex];
            ModelVisibility.registerEntry(0, "", s, (String) null);
            return 1;
        }
        if (opcode == 3101) {
            // Drops two ints at once; the one pushed first is x, the top one is y.
            ScriptState.stackPointer -= 2;
            int x = RegionLoader.spriteIds[ScriptState.stackPointer];
            int y = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            ComponentType.updateHoverTarget(SessionData.viewState, x, y);
            return 1;
        }
        if (opcode == 3103) {
            // Sets ready only while dirty is false; either way the opcode counts as handled.
            if (!RegionLoader.dirty) {
                RegionLoader.ready = true;
                return 1;
            } else {
                return 1;
            }
        }
        if (opcode == 3104) {
            String s = RegionLoader.labels[--CursorHelper.frameIndex];
            int n = 0;
            // A string failing the check leaves n at 0; otherwise it is parsed in radix 10 and
            // written as a 4-byte big-endian int.
            if (ComponentType.isBase36Integer(s)) {
                n = WidgetNode.parseRadix(10, s);
            }
            Envelope message = MessageFactory.create(ComponentType.SET_INT_A, GameClient.controller.cipher);
            message.buffer.writeIntBigEndian(n);
            GameClient.controller.enqueue(message);
            return 1;
        }else if (opcode == 3105) {
            String s = RegionLoader.labels[--CursorHelper.frameIndex];
            Envelope message = MessageFactory.create(ComponentType.SET_TEXT_A, GameClient.controller.cipher);
            // The size byte is the string length plus one, so "abc" writes 4.
            message.buffer.writeByte(s.length() + 1);
            message.buffer.writeCString(s);
            GameClient.controller.enqueue(message);
            return 1;
        } else if (opcode == 3106) {
            String s = RegionLoader.labels[--CursorHelper.frameIndex];
            Envelope message = MessageFactory.create(ComponentType.SET_TEXT_B, GameClient.controller.cipher);
            // Same layout as 3105, under message type SET_TEXT_B.
            message.buffer.writeByte(s.length() + 1);
            message.buffer.writeCString(s);
            GameClient.controller.enqueue(message);
            return 1;
        } else if (opcode == 3107) {
            // Pops a mode int and a name string, then acts on the first listed actor whose
            // position equals a key built from the name.
            int mode = RegionLoader.spriteIds[--ScriptState.stackPointer];
            String s = RegionLoader.labels[--CursorHelper.frameIndex];
            int entityCount = EntityTables.entityCount;
            int[] entities = EntityTables.entityIndices;
            CacheKey target = new CacheKey(s, SortColumn.comparatorCache);
            for (int i = 0; i < entityCount; i++) {
                Actor player = GameClient.actors[entities[i]];
                // Null actor slots, the viewing actor itself and actors with no position are
                // skipped.
                if (player != null && player != SessionData.viewState && player.position != null && player.position.equals(target)) {
                    // Modes 1, 4, 6 and 7 each send a different message type and field order
                    // carrying the entity index; any other mode stops at the first match with
                    // nothing sent.
                    if (mode == 1) {
                        Envelope message = MessageFactory.create(ComponentType.SET_SLOT, GameClient.controller.cipher);
                        message.buffer.writeShortOrderA(entities[i]);
                        message.buffer.writeByteNegated(0);
                        GameClient.controller.enqueue(message);
                        return 1;
                    }
                    if (mode == 4) {
                        Envelope message = MessageFactory.create(ComponentType.SET_FLAG_A, GameClient.controller.cipher);
                        message.buffer.writeByteC(0);
                        message.buffer.writeShortOrderC(entities[i]);
                        GameClient.controller.enqueue(message);
                        return 1;
                    }
                    if (mode == 6) {
                        Envelope message = MessageFactory.create(ComponentType.SET_FLAG_B, GameClient.controller.cipher);
                        message.buffer.writeByteC(0);
                        message.buffer.writeShortOrderA(entities[i]);
                        GameClient.controller.enqueue(message);
                        return 1;
                    }
                    if (mode == 7) {
                        Envelope message = MessageFactory.create(ComponentType.SET_FLAG_C, GameClient.controller.cipher);
                        message.buffer.writeShortOrderB(entities[i]);
                        message.buffer.writeByteC(0);
                        GameClient.controller.enqueue(message);
                        return 1;
                    }
                    return 1;
                }
            }
            // Reached only when no actor matched, whatever the mode.
            ModelVisibility.registerEntry(4, "", "Unable to find " + s, (String) null);
            return 1;
        } else if (opcode == 3108) {
            // Three ints: x, y, then the component id on top.
            ScriptState.stackPointer -= 3;
            int x = RegionLoader.spriteIds[ScriptState.stackPointer];
            int y = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            int id = RegionLoader.spriteIds[ScriptState.stackPointer + 2];
            TextAlignment.startSelection(World.interfaceLoader.getComponentById(id), x, y);
            return 1;
        } else if (opcode == 3109) {
            ScriptState.stackPointer -= 2;
            int x = RegionLoader.spriteIds[ScriptState.stackPointer];
            int y = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            TextAlignment.startSelection((comparison ? RegionLoader.primaryFont : RegionLoader.secondaryFont), x, y);
            return 1;
        } else if (opcode == 3110) {
            // Boolean arguments are true only when exactly 1, so 2 or -1 give false; later flag
            // opcodes follow the same rule.
            FetchTask.loaded = (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1);
            return 1;
        }else if (opcode == 3111) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = TileView.preferences.flagA ? 1 : 0;
            return 1;
        } else if (opcode == 3112) {
            TileView.preferences.flagA = (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1);
            SpriteBank.saveState();
            return 1;
        } else if (opcode == 3113) {
            String s = RegionLoader.labels[--CursorHelper.frameIndex];
            // The string and the flag come from separate stacks, so the order of these two pops
            // does not matter.
            boolean flag = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
            CacheNode2.openUrl(s, flag);
            return 1;
        } else if (opcode == 3115) {
            int n1 = RegionLoader.spriteIds[--ScriptState.stackPointer];
            Envelope message = MessageFactory.create(ComponentType.SET_INT_B, GameClient.controller.cipher);
            message.buffer.writeShortOrderA(n1);
            GameClient.controller.enqueue(message);
            return 1;
        } else if (opcode == 3116) {
            int state = RegionLoader.spriteIds[--ScriptState.stackPointer];
            // Two strings: first is the lower slot, second the top one.
            CursorHelper.frameIndex -= 2;
            String first = RegionLoader.labels[CursorHelper.frameIndex];
            String second = RegionLoader.labels[CursorHelper.frameIndex + 1];
            // If either string exceeds 500 chars no message is sent, yet the opcode still reports
            // itself handled.
            if (first.length() <= 500 && second.length() <= 500) {
                Envelope message = MessageFactory.create(ComponentType.SET_TEXT_PAIR, GameClient.controller.cipher);

                String tag = ConfigDefinition.tag;
                // Size field is second.length() + 1 + first.length() + 2, so first "ab" and second
                // "cde" give 3 + 1 + 2 + 2 = 8.
                message.buffer.writeShortOrderA(second.length() + 1 + first.length() + 2);
                message.buffer.writeCString(second);
                message.buffer.writeCString(first);
                message.buffer.writeByteA(state);
                GameClient.controller.enqueue(message);
                return 1;
            } else {
                return 1;
            }
        } else if (opcode == 3117) {
            // Consumes one argument without using it; 3130, 3131, 3133, 3135 and similar opcodes
            // do the same so the stack stays balanced.
            ScriptState.stackPointer--;
            return 1;
        } else if (opcode == 3118) {
            int state = RegionLoader.spriteIds[--ScriptState.stackPointer];
            int scratch = GameClient.scratchCount;
            return 1;
        } else if (opcode == 3119) {
            GameClient.clientFlagA = (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1);
            return 1;
        } else if (opcode == 3120) {
            if (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1) {
                // Opcodes 3120 to 3123 each set or clear one bit of clientFlags, bits 0 to 3; a
                // mask such as 0xFFFFFFFE clears bit 0 only.
                GameClient.clientFlags |= 0x1;
            } else {
                GameClient.clientFlags &= 0xFFFFFFFE;
            }
            return 1;
        } else if (opcode == 3121) {
            if (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1) {
                GameClient.clientFlags |= 0x2;
            } else {
                GameClient.clientFlags &= 0xFFFFFFFD;
            }
            return 1;
        } else if (opcode == 3122) {
            if (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1) {
                GameClient.clientFlags |= 0x4;
            } else {
                GameClient.clientFlags &= 0xFFFFFFFB;
            }
            return 1;
        } else if (opcode == 3123) {
            if (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1) {
                GameClient.clientFlags |= 0x8;
            } else {
                GameClient.clientFlags &= 0xFFFFFFF7;
            }
            return 1;
        } else if (opcode == 3124) {
            // Clears all four bits, and any others, at once.
            GameClient.clientFlags = 0;
            return 1;
        } else if (opcode == 3125) {
            GameClient.clientFlagB = (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1);
            return 1;
        } else if (opcode == 3126) {
            GameClient.clientFlagC = (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1);
            return 1;
        } else if (opcode == 3127) {
            GameClient.clientFlagD = (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1);
            return 1;
        } else if (opcode == 3128) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.clientFlagD ? 1 : 0;
            return 1;
        } else if (opcode == 3129) {
            // Reads both arguments in place before dropping them: x from the lower slot, y from
            // the top.
            GameClient.viewportX = RegionLoader.spriteIds[ScriptState.stackPointer - 2];
            GameClient.viewportY = RegionLoader.spriteIds[ScriptState.stackPointer - 1];
            ScriptState.stackPointer -= 2;
            return 1;
        } else if (opcode == 3130) {
            ScriptState.stackPointer -= 2;
            return 1;
        } else if (opcode == 3131) {
            ScriptState.stackPointer--;
            return 1;
        } else if (opcode == 3132) {
            // Width is pushed first, so height ends on top.
            RegionLoader.spriteIds[ScriptState.stackPointer++] = Attribute.canvasWidth;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = Protocol.canvasHeight;
            return 1;
        } else if (opcode == 3133) {
            ScriptState.stackPointer--;
            return 1;
        } else if (opcode == 3134) {
            return 1;
        } else if (opcode == 3135) {
            ScriptState.stackPointer -= 2;
            return 1;
        } else if (opcode == 3136) {
            // Modes 3 and 2 take a popped value; 3138 and 3139 set modes 0 and 1 without one,
            // leaving pendingValue as it was.
            GameClient.pendingMode = 3;
            GameClient.pendingValue = RegionLoader.spriteIds[--ScriptState.stackPointer];
            return 1;
        } else if (opcode == 3137) {
            GameClient.pendingMode = 2;
            GameClient.pendingValue = RegionLoader.spriteIds[--ScriptState.stackPointer];
            return 1;
        } else if (opcode == 3138) {
            GameClient.pendingMode = 0;
            return 1;
        } else if (opcode == 3139) {
            GameClient.pendingMode = 1;
            return 1;
        } else if (opcode == 3140) {
            GameClient.pendingMode = 3;
            // Mode 3 again, but the value is the chosen font's currentFrame rather than a stack
            // argument.
            GameClient.pendingValue = (comparison ? RegionLoader.primaryFont : RegionLoader.secondaryFont).currentFrame;
            return 1;
        } else if (opcode == 3141) {
            boolean flag = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
            TileView.preferences.flagB = flag;
            SpriteBank.saveState();
            return 1;
        } else if (opcode == 3142) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = TileView.preferences.flagB ? 1 : 0;
            return 1;
        } else if (opcode == 3143) {
            boolean flag;
            if (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1) {
                flag = true;
            } else {
                flag = false;
            }

            GameClient.clientFlagE = flag;
            // Turning the flag off also clears the saved name and saves; turning it on changes no
            // preference.
            if (flag) {
                return 1;
            } else {
                TileView.preferences.name = "";
                SpriteBank.saveState();
                return 1;
            }
        } else if (opcode == 3144) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.clientFlagE ? 1 : 0;
            return 1;
        } else if (opcode == 3145) {
            return 1;
        } else if (opcode == 3146) {
            // Stored inverted: an argument of 1 sets inverseFlag false, and 3147 inverts it back,
            // so a script reads the value it wrote.
            boolean flag = !(RegionLoader.spriteIds[--ScriptState.stackPointer] == 1);
            TileView.preferences.inverseFlag = flag;
            SpriteBank.saveState();
            return 1;
        } else if (opcode == 3147) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = TileView.preferences.inverseFlag ? 0 : 1;
            return 1;
        } else if (opcode == 3148) {
            return 1;
        } else if (opcode == 3149) {
            // Opcodes 3149 to 3152 push a fixed 0.
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3150) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3151) {

            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3152) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3153) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = CacheDirectory.directoryCount;
            return 1;
        } else if (opcode == 3154) {
            // loading progress scaled to 0..10000
            int[] stack = RegionLoader.spriteIds;
            // The slot is reserved first and filled once progress is computed.
            int slot = ScriptState.stackPointer++;
            ArrayList steps = GameClient.loadingSteps;
            int progress = 10000;
            if (steps != null && GameClient.loadingStepIndex < steps.size()) {
                int done = 0;
                for (int i = 0; i <= GameClient.loadingStepIndex; i++) {
                    done += ((ChatMessages) GameClient.loadingSteps.get(i)).weight;
                }
                // Weights of steps 0 through loadingStepIndex inclusive are summed; with weights
                // 2, 3, 5, total weight 10 and index 1, progress is 5 * 10000 / 10 = 5000. With no
                // list, or an index past its end, the result stays 10000.
                progress = done * 10000 / GameClient.loadingTotalWeight;
            }
            stack[slot] = progress;
            return 1;
        } else if (opcode == 3155) {
            // Opcodes from here to 3180 consume their arguments and push defaults, 0 or empty
            // strings, so scripts still see the stack shape they expect.
            CursorHelper.frameIndex--;
            return 1;
        } else if (opcode == 3156) {
            return 1;
        } else if (opcode == 3157) {
            ScriptState.stackPointer -= 2;
            return 1;
        } else if (opcode == 3158) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3159) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3160) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3161) {
            ScriptState.stackPointer--;
            // Net effect: the top int is replaced by 0.
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3162) {
            ScriptState.stackPointer--;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3163) {
            CursorHelper.frameIndex--;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3164) {
            ScriptState.stackPointer--;
            // Pops one int and pushes one empty string.
            RegionLoader.labels[CursorHelper.frameIndex++] = "";
            return 1;
        } else if (opcode == 3165) {
            ScriptState.stackPointer--;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3166) {
            ScriptState.stackPointer -= 2;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3167) {

            ScriptState.stackPointer -= 2;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3168) {
            ScriptState.stackPointer -= 2;
            // Pops two ints and pushes nine empty strings, raising frameIndex by nine.
            RegionLoader.labels[CursorHelper.frameIndex++] = "";
            RegionLoader.labels[CursorHelper.frameIndex++] = "";
            RegionLoader.labels[CursorHelper.frameIndex++] = "";
            RegionLoader.labels[CursorHelper.frameIndex++] = "";
            RegionLoader.labels[CursorHelper.frameIndex++] = "";
            RegionLoader.labels[CursorHelper.frameIndex++] = "";
            RegionLoader.labels[CursorHelper.frameIndex++] = "";
            RegionLoader.labels[CursorHelper.frameIndex++] = "";
            RegionLoader.labels[CursorHelper.frameIndex++] = "";
            return 1;
        } else if (opcode == 3169) {
            return 1;
        } else if (opcode == 3170) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3171) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3172) {
            ScriptState.stackPointer--;
            return 1;
        } else if (opcode == 3173) {
            ScriptState.stackPointer--;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3174) {
            ScriptState.stackPointer--;
            return 1;
        } else if (opcode == 3175) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
            return 1;
        } else if (opcode == 3176) {
            return 1;
        } else if (opcode == 3177) {
            return 1;
        } else if (opcode == 3178) {
            CursorHelper.frameIndex--;
            return 1;
        } else if (opcode == 3179) {
            return 1;
        } else if (opcode == 3180) {
            CursorHelper.frameIndex--;
            return 1;
        } else if (opcode == 3181) {
            AudioVolume.setVolume(RegionLoader.spriteIds[--ScriptState.stackPointer]);
            return 1;
        } else if (opcode == 3182) {
            // Maps threshold to an int: 0.5 gives 100, 1.0 gives 0 and 0.0 gives 200, each 0.005
            // of threshold worth one step, rounded.
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 100 - Math.round(((float) TileView.preferences.threshold - 0.5F) * 200.0F);
            return 1;
        } else if (opcode == 3189) {
            Model2 def = DefinitionArchive.getDefinition(RegionLoader.spriteIds[--ScriptState.stackPointer]);
            // Adds the model id to pendingIds only when the definition is cached and pollStatus
            // reports 2.
            if (def.isCached() && SampleRecorder.pollStatus(def.modelId) == 2) {
                GameClient.pendingIds.add(def.modelId);
            }
            return 1;
        } else {
            // Unknown opcode: returns 2 without touching either stack.
            return 2;
        }
    }

    public ScriptCommands() {
    }

    public ScriptCommands(int value) {
    }
}
