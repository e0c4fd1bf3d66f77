/*
 * Holds one entry's text, label and hint, plus a key built from the stripped text, and answers two
 * yes/no questions about that key. init assigns a fresh serial and the current kind, builds the
 * key and resets both answers to UNKNOWN. The resolve methods then query the lookups on
 * ArrayUtil.current and keep the resulting DataType, so init must run before either of them.
 */
package app.render;

public final class Widget extends LinkedNode {

    public DataType enabledState;
    public String hint;
    public String label;
    public CacheKey font;
    public DataType visibleState;
    public int serial;
    public int kind;
    public String text;
    public int type;

    public static SampleRecorder cache;

    // Resolved lazily on the first call, then cached.
    public final boolean resolveEnabled() {
        if (enabledState == DataType.UNKNOWN) {
            if (((Predicate)ArrayUtil.current.enabledLookup).test(font)) {
                enabledState = DataType.YES;
            } else {
                enabledState = DataType.NO;
            }
        }
        return enabledState == DataType.YES;
    }

    // Resolved lazily on the first call, then cached.
    public final boolean resolveVisible() {
        if (visibleState == DataType.UNKNOWN) {
            if (((RecordTable)ArrayUtil.current.visibleLookup).contains(font)) {
                visibleState = DataType.YES;
            } else {
                visibleState = DataType.NO;
            }
        }
        return visibleState == DataType.YES;
    }

    public final void init(int type, String text, String label, String hint) {
        // Post-increment hands out consecutive serials from a counter shared by all instances.
        serial = ShadeMath.poolCount++;
        this.kind = GameClient.currentKind;
        this.type = type;
        this.text = text;
        if (text != null) {
            // When text is null, font stays null and the resolve methods pass that null to the
            // lookups.
            font = new CacheKey(ItemSorter.stripTag(text), SortColumn.comparatorCache);
        } else {
            font = null;
        }
        this.label = label;
        this.hint = hint;
        // The reset makes a reused instance resolve again against the current lookups.
        enabledState = visibleState = DataType.UNKNOWN;
    }
}
