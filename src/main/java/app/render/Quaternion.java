package app.render;

/**
 * A small reusable quaternion with float components, supporting axis-angle
 * setup, in-place multiplication and pooling.
 */
public final class Quaternion {

    /**
     * Pool of recycled instances; at most 99 slots are filled.
     */
    public static final Quaternion[] pool = new Quaternion[100];

    static {
        // The shared pool counter starts at 0, so the pool begins empty.
        RecordTable.lastIndex = 0;
        new Quaternion();
    }

    /**
     * The W component. Defaults to {@code 1} (identity rotation).
     */
    public float w;

    /**
     * The X/Y/Z vector components. All three default to {@code 0}.
     */
    public float x;
    public float y;
    public float z;

    {
        this.z = 0.0F;
        this.y = 0.0F;
        this.x = 0.0F;
        this.w = 1.0F;
    }

    public final void setAxisAngle(float axisX, float axisY, float axisZ, float angle) {
        // Half-angle form with the angle in radians; a unit axis gives a unit quaternion, e.g.
        // angle π gives w = 0.
        float sin = (float) Math.sin((double) (0.5F * angle));
        float cos = (float) Math.cos((double) (0.5F * angle));
        this.x = axisX * sin;
        this.y = axisY * sin;
        this.z = sin * axisZ;
        this.w = cos;
    }

    public final void multiply(Quaternion other) {
        // Both operands are copied before any field is written, so every formula sees the old
        // values and passing this as other also works.
        float thisZ = this.z;
        float otherY = other.y;
        float otherW = other.w;
        float thisY = this.y;
        float thisW = this.w;
        float otherX = other.x;
        float otherZ = other.z;
        float thisX = this.x;
        // The result is other × this (Hamilton product with other on the left).
        this.x = thisW * otherX + (otherW * thisX + thisZ * otherY) - otherZ * thisY;
        this.y = thisX * otherZ + (thisY * otherW - otherX * thisZ + otherY * thisW);
        this.z = thisZ * otherW + otherX * thisY - thisX * otherY + thisW * otherZ;
        this.w = otherW * thisW - otherX * thisX - otherY * thisY - otherZ * thisZ;
    }

    /**
     * Returns this instance to the pool if there is room left.
     */
    public final void recycle() {
        synchronized (pool) {
            // Fills indices 0 to 98; when the pool is full the instance is simply dropped.
            if (RecordTable.lastIndex < 99) {
                pool[++RecordTable.lastIndex - 1] = this;
            }
        }
    }

    /**
     * Returns {@code true} only when {@code other} is a quaternion with the
     * exact same component values; non-quaternion objects always return
     * {@code false}.
     */
    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Quaternion quaternion)) {
            return false;
        } else {
            // A NaN component makes a quaternion unequal even to itself.
            return quaternion.x != this.x ? false : (quaternion.y != this.y ? false : (this.z != quaternion.z ? false : quaternion.w == this.w));
        }
    }

    /**
     * Hashes the four components using a 31-multiplier on the float sum.
     */
    @Override
    public final int hashCode() {
        // Truncated to int, so quaternions that differ only in small fractions often collide;
        // equal ones always hash alike.
        return (int) ((((this.x + 31.0F) * 31.0F + this.y) * 31.0F + this.z) * 31.0F + this.w);
    }

    /**
     * Formats the components as {@code "x,y,z,w"}.
     */
    @Override
    public final String toString() {
        return this.x + "," + this.y + "," + this.z + "," + this.w;
    }
}
