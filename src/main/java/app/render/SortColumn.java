/*
 * Lists sort columns, each pairing an index with a code that getCode returns, and holds two static
 * helpers. One picks a displayable tooltip; the other compares two entries by a numbered column,
 * returning a negative, zero or positive value in the manner of a Comparator.
 */
package app.render;

public enum SortColumn implements CodedEnum {
    NONE(0, -1),
    YEAR(1, 1),
    RATING(2, 7),
    NAME(3, 8),
    FAVORITE(4, 9);

    public static MenuSlot comparatorCache;

    public final int index;

    public final int code;

    private SortColumn(int index, int code) {
        this.index = index;
        this.code = code;
    }

    public static String getNonBlankName(SpriteFrame player) {
        // Bits 11 to 16 of the height value must be nonzero, and a null or whitespace-only tooltip
        // also yields null.
        if ((SceneHelper.heightOf(player) >> 11 & 0x3F) != 0 && player.tooltip != null) {
            if (player.tooltip.trim().length() != 0) {
                return player.tooltip;
            }
        }
        return null;
    }

    /**
     * The reverse flag only changes where unknown years and "-" labels land in columns 1 and 3 and
     * has no effect on any other column; the returned value itself is not negated here.
     */
    public static int compareBySort(ScriptCommands a, ScriptCommands b, int sortColumn, boolean reverse) {
        if (sortColumn == 1) {
            int aYear = a.count;
            int bYear = b.count;
            // Unless reversed, an unknown value (-1) is treated as 2001.
            if (!reverse) {
                if (aYear == -1) {
                    aYear = 2001;
                }
                if (bYear == -1) {
                    bYear = 2001;
                }
            }
            // Plain difference, e.g. an unknown year (-1, taken as 2001) against 1999 gives 2, so
            // the unknown sorts after.
            return aYear - bYear;
        } else if (sortColumn == 2) {
            return a.offset - b.offset;
        } else if (sortColumn == 3) {
            if (a.label.equals("-")) {
                if (b.label.equals("-")) {
                    return 0;
                } else {
                    // A "-" label sorts last, or first when reversed.
                    return reverse ? -1 : 1;
                }
            } else if (b.label.equals("-")) {
                // A "-" label sorts last, or first when reversed.
                return reverse ? 1 : -1;
            } else {
                // Lexicographic by label.
                return a.label.compareTo(b.label);
            }
        } else if (sortColumn == 4) {
            // Columns 4, 5 and 6 test flag bits 8, 2 and 4: an entry with the bit set sorts after
            // one without, and two entries that agree on the bit tie.
            if ((a.flags & 8) != 0) {
                if ((b.flags & 8) != 0) {
                    return 0;
                }
                return 1;
            } else {
                if ((b.flags & 8) != 0) {
                    return -1;
                }
                return 0;
            }
        } else if (sortColumn == 5) {
            if ((a.flags & 2) != 0) {
                if ((b.flags & 2) != 0) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if ((b.flags & 2) != 0) {
                    return -1;
                }
                return 0;
            }
        } else if (sortColumn == 6) {
            if ((a.flags & 4) != 0) {
                if ((b.flags & 4) != 0) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if ((b.flags & 4) != 0) {
                    return -1;
                }
                return 0;
            }
        } else if (sortColumn == 7) {
            // Same pattern using isFlagSet: set sorts after unset.
            if (!a.isFlagSet()) {
                if (b.isFlagSet()) {
                    return -1;
                }
                return 0;
            } else {
                if (b.isFlagSet()) {
                    return 0;
                }
                return 1;
            }
        } else {
            // Column 0 and any column not matched above compare by state.
            return a.state - b.state;
        }
    }

    @Override
    public final int getCode() {
        return code;
    }
}
