package app.render;

/**
 * Wraps an arbitrary object together with a key and two numeric values.
 * Entries are ordered by {@code priority} alone. Equality and the hash code
 * come from {@code key}; comparing with anything that is not a
 * {@code KeyedEntry} throws {@link IllegalArgumentException}.
 */
public final class KeyedEntry implements Comparable {

    /**
     * The payload object associated with this entry.
     */
    public Object value;

    /**
     * The key used for {@link #equals(Object)} and {@link #hashCode()}.
     */
    public Object key;

    /**
     * A secondary numeric value carried by the entry.
     */
    public long index;

    /**
     * The numeric ordering value compared during {@link #compareTo(Object)}.
     */
    public long priority;

    @Override
    public final int compareTo(Object other) {
        // A non-KeyedEntry argument fails this cast with ClassCastException, not the
        // IllegalArgumentException thrown by equals.
        KeyedEntry entry = (KeyedEntry)other;
        if(this.priority < entry.priority) {
            return -1;
        } else {
            // Equal priorities return 0 whatever the keys, so ordering is not consistent with
            // equals.
            return this.priority > entry.priority?1:0;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if(!(other instanceof KeyedEntry)) {
            throw new IllegalArgumentException();
        } else {
            Object otherKey = ((KeyedEntry)other).key;
            // The key must be non-null here and in hashCode, or a NullPointerException follows.
            return this.key.equals(otherKey);
        }
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }
}
