package app.render;

/**
 * Holds a plane and x, y tile coordinates and converts them to and from one int: plane in bits
 * 28-29, x in bits 14-27 and y in bits 0-13.
 */
public final class PackedPosition {
    public final int plane;
    public int x, y;

    public PackedPosition(int plane, int x, int y) {
        this.plane = plane;
        this.x = x;
        this.y = y;
    }

    public PackedPosition(int packed) {
        // -1 gives plane -1 and leaves x and y at 0.
        if (packed == -1) {
            this.plane = -1;
        } else {
            this.plane = packed >> 28 & 3;
            this.x = packed >> 14 & 0x3FFF;
            this.y = packed & 0x3FFF;
        }
    }

    /**
     * Fields are not masked, so a round trip needs plane 0..3 and x, y in 0..16383. For example,
     * plane 1, x 3200, y 3200 packs to 320867456.
     */
    public final int pack() {
        DownloadChunk chunk = ChunkStore.current;
        return this.plane << 28 | this.x << 14 | this.y;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof PackedPosition)) {
            return false;
        }

        PackedPosition pos = (PackedPosition) object;
        return this.plane == pos.plane && this.x == pos.x && this.y == pos.y;
    }

    @Override
    public final int hashCode() {
        return pack();
    }

    @Override
    public final String toString() {
        // x 3200 prints as 50 and 0: the 64-tile block, then the offset within it.
        return "" + this.plane + "," + (this.x >> 6) + "," + (this.y >> 6) + "," + (this.x & 0x3F) + "," + (this.y & 0x3F);
    }
}
