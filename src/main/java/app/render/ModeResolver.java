package app.render;

/**
 * Maps stored mode codes to value types.
 */
public final class ModeResolver {

    /**
     * Returns the value type for the mode code stored at the given index, or null if unknown.
     */
    public static ValueType fromCode(int code) {
        // code is an index into CacheFiles.modeCodes, and an index out of range throws. Stored
        // values other than 1, 2 and 3 give null.
        int value = CacheFiles.modeCodes[code];
        if (value == 1) {
            return ValueType.INTEGER;
        }
        if (value == 2) {
            return ValueType.STRING;
        }
        if (value == 3) {
            return ValueType.LONG;
        }
        return null;
    }

    public static final ModeResolver INSTANCE = new ModeResolver();
}
