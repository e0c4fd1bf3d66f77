/*
 * Map key made of an int hash and an optional value. hashCode returns the stored hash, and two
 * keys are equal when their hashes match and their values are both null or equal by value.equals,
 * so keys built from a hash alone match whenever the hashes do.
 */
package app.render;

public final class PairKey {
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof PairKey))
            return false;
        PairKey o2 = (PairKey) o;
        if (this.value == null && o2.value != null)
            return false;
        if (o2.value == null && this.value != null)
            return false;
        return (this.hash != o2.hash) ? false : (this.value == null || o2.value.equals(this.value));
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    public final int hash;

    public Object value;

    public PairKey(int h) {
        this.hash = h;
    }

    public PairKey(int h, Object v) {
        this.hash = h;
        this.value = v;
    }
}
