/*
 * Holds two unrelated pieces. The static evaluateScript interprets small value scripts stored in
 * SpriteFrame.offsetTable against live client state. compare orders MapEntry objects, with the key
 * chosen by mode and the direction by ascending.
 */
package app.render;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int mode;
    public boolean ascending;


    public SortComparator() {
        this.mode = 0;
    }

    public SortComparator(boolean asc, int mode) {
        this.mode = mode;
        this.ascending = asc;
    }

    /**
     * Runs script index of frame and returns the accumulated int. Returns -2 when the frame has no
     * scripts or index is out of range, and -1 when evaluation throws, for example on reading past
     * the end of a code array. Each code reads a value, sometimes with inline operands, and
     * combines it into result with the pending operator, which is addition unless codes 15 to 17
     * set another.
     */
    public static final int evaluateScript(SpriteFrame frame, int index) {
        if (frame.offsetTable == null || index >= frame.offsetTable.length)
            return -2;
        try {
            int code[] = frame.offsetTable[index];
            int result = 0;
            int position = 0;
            int operator = 0, tmp;
            // Example: {1, 3, 16, 20, 2, 0} adds varps[3], selects division, divides by the
            // literal 2 and stops at 0, so varps[3] = 10 returns 5.
            do {
                int field = code[position++];
                tmp = 0;
                if (field == 0)
                    return result;
                if (field == 1)
                    tmp = GameClient.varps[code[position++]];
                if (field == 2)
                    tmp = GameClient.skillLevels[code[position++]];
                if (field == 3)
                    tmp = GameClient.skillBoosts[code[position++]];
                if (field == 4) {
                    SpriteFrame def2 = World.interfaceLoader.getComponentById((code[position++] << 16) + code[position++]);
                    int g = code[position++];
                    if (g != -1
                            && (!LocLoader.loadLocType(g).interactive || GameClient.members)) {

                        def2.getClass();
                        throw null;
                    }
                }
                if (field == 5)
                    tmp = BitMasks.buf2[code[position++]];
                // Experience for the current level of the skill given by the operand, read at
                // index level - 1.
                if (field == 6)
                    tmp = GameTables.experienceTable[GameClient.skillLevels[code[position++]] - 1];
                if (field == 7)
                    tmp = (BitMasks.buf2[code[position++]] * 100) / 46875;
                if (field == 8)
                    tmp = SessionData.viewState.combatLevel;
                // Sums skillLevels over indices 0 to 24 whose membershipFlags entry is set.
                if (field == 9) {
                    for (int counter = 0; counter < 25; counter++)
                        if (GameTables.membershipFlags[counter])
                            tmp += GameClient.skillLevels[counter];

                }
                if (field == 10) {
                    SpriteFrame def3 = World.interfaceLoader.getComponentById((code[position++] << 16) + code[position++]);
                    int g = code[position++];
                    if (g != -1
                            && (!LocLoader.loadLocType(g).interactive || GameClient.members)) {

                        def3.getClass();
                        throw null;
                    }
                }
                if (field == 11)
                    tmp = GameClient.cameraX;
                if (field == 12)
                    tmp = GameClient.cameraY;
                // Tests one bit of a varp: value 6 with bit 1 gives 6 & 2, which is non-zero, so
                // 1.
                if (field == 13) {
                    int setting = BitMasks.buf2[code[position++]];
                    int mask = code[position++];
                    tmp = (setting & 1 << mask) == 0 ? 0 : 1;
                }
                if (field == 14) {
                    int symbol = code[position++];
                    tmp = CacheNode2.readBitField(symbol);
                }
                boolean isOperator = false;
                // Codes 15, 16 and 17 select subtraction, division and multiplication.
                if (field == 15) {
                    operator = 1;
                    isOperator = true;
                }
                if (field == 16) {
                    operator = 2;
                    isOperator = true;
                }
                if (field == 17) {
                    operator = 3;
                    isOperator = true;
                }
                // The mouse position divided by 128 is added to the map base; lastMouseX 640 gives
                // Constants.mapBaseX + 5.
                if (field == 18)
                    tmp = (SessionData.viewState.lastMouseX >> 7) + Constants.mapBaseX;
                if (field == 19)
                    tmp = (SessionData.viewState.lastMouseY >> 7) + CacheFiles.mapBaseY;
                if (field == 20)
                    tmp = code[position++];
                // an operator code only selects how the next value is applied
                if (!isOperator) {
                    if (operator == 0)
                        result += tmp;
                    if (operator == 1)
                        result -= tmp;
                    // Division by zero is skipped and leaves result unchanged; after any value the
                    // operator resets to addition.
                    if (operator == 2 && tmp != 0)
                        result /= tmp;
                    if (operator == 3)
                        result *= tmp;
                    operator = 0;
                }
            } while (true);
        } catch (Exception _ex) {
            return -1;
        }
    }

    /**
     * Orders two MapEntry objects by mode: 0 by level, 1 by title, 2 by group and any other mode
     * by the players field, reversed when ascending is false for every mode except 0. In mode 0,
     * equal levels compare equal, and with ascending set the entry whose level equals
     * GameClient.focusedId sorts first.
     */
    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            default:
                // Every mode sorts the same MapEntry list (SessionData.sortList): 1 and 2 by its
                // two names, the rest by timestamp.
                MapEntry e = (MapEntry) first;
                MapEntry e0 = (MapEntry) second;
                return this.ascending
                        ? Long.compare(e.players, e0.players)
                        : Long.compare(e0.players, e.players);

            case 0:
                MapEntry b = (MapEntry) first;
                MapEntry b0 = (MapEntry) second;
                if (b0.level == b.level)
                    return 0;
                if (this.ascending && GameClient.focusedId == b.level)
                    return -1;
                if (this.ascending && b0.level == GameClient.focusedId)
                    return 1;
                // ascending does not reverse this order; it only enables the focusedId promotion
                // above, so lower levels come first either way.
                return b.level >= b0.level ? 1 : -1;

            case 1:
                MapEntry camtToWorldY = (MapEntry) first;
                MapEntry LocType = (MapEntry) second;
                return this.ascending
                        ? camtToWorldY.title.compareTo(LocType.title) : LocType.title.compareTo(camtToWorldY.title);

            case 2:
                MapEntry stack = (MapEntry) first;
                MapEntry scriptParams = (MapEntry) second;
                return this.ascending
                        ? stack.group.compareTo(scriptParams.group)
                        : scriptParams.group.compareTo(stack.group);
        }
    }


    public static DownloadChunk cacheSource;
    public static int sortCount;
}
