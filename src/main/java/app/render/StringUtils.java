/*
 * joinStrings joins a run of CharSequence items, writing null items as "null"; the other fields
 * are plain instance data.
 */
package app.render;

public final class StringUtils {
    /**
     * Joins items[startIndex] through items[startIndex + length - 1]. Length 0 returns "" without
     * touching the array, and length 1 returns the item's own toString. Longer runs add up the
     * lengths first, counting 4 for each null, so the builder is sized once; {"ab", null, "c"}
     * gives capacity 7 and "abnullc".
     */
    public static String joinStrings(CharSequence[] items, int startIndex, int length) {
        if (length == 0) {
            return "";
        }
        if (length == 1) {
            CharSequence first = items[startIndex];
            if (first == null) {
                return "null";
            } else {
                return first.toString();
            }
        }
        int endIndex = startIndex + length;
        int totalLength = 0;
        for (int index = startIndex; index < endIndex; index++) {
            CharSequence s0 = items[index];
            if (s0 == null) {
                totalLength += 4;

            } else {
                totalLength += s0.length();
            }
        }
        StringBuilder joinedString = new StringBuilder(totalLength);
        for (int index = startIndex; index < endIndex; index++) {
            CharSequence s2 = items[index];
            if (s2 == null) {
                joinedString.append("null");
            } else {
                joinedString.append(s2);
            }
        }
        return joinedString.toString();
    }


    public int flags;

    public int rowCount;

    public int columnCount;

    public int stepCount;

    public Model head;

    public Model tail;

    public int startIndex;

    public int endIndex;

    public long stamp;
}
