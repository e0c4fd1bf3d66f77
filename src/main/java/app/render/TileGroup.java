/*
 * One scene area read from a buffer as a plane range and two 64-tile squares. isInside tests
 * (tileX, tileY) together with the planes, while isVisible and setClipper use (originX, originY).
 * getFaceIndices and getTile convert a point accepted by one test through
 * ViewHelper.subtractProductAdd, returning null otherwise.
 */
package app.render;

import app.ui.ViewHelper;

public final class TileGroup implements Scene {
    public int firstIndex;
    public int count;
    public int tileX;
    public int tileY;
    public int originX;
    public int originY;

    @Override
    public final int[] getFaceIndices(int plane, int x, int y) {
        if (!isInside(plane, x, y)) {
            return null;
        }
        int[] result = new int[2];
        result[0] = ViewHelper.subtractProductAdd(this.tileX, 64, this.originX * 64, x);
        result[1] = ViewHelper.subtractProductAdd(this.tileY, 64, this.originY * 64, y);
        return result;
    }

    @Override
    public final boolean isVisible(int tileX, int tileY) {
        return (tileX >> 6 == this.originX) && (tileY >> 6 == this.originY);
    }

    /**
     * Only grows the clipper bounds so that they include the origin square.
     */
    @Override
    public final void setClipper(WorldMapArea clipper) {
        if (clipper.minX > this.originX) {
            clipper.minX = this.originX;
        }
        if (clipper.maxX < this.originX) {
            clipper.maxX = this.originX;
        }
        if (clipper.minY > this.originY) {
            clipper.minY = this.originY;
        }
        if (clipper.maxY < this.originY) {
            clipper.maxY = this.originY;
        }
    }

    @Override
    public final boolean isInside(int plane, int x, int y) {
        // The plane must be in [firstIndex, firstIndex + count): firstIndex 1 with count 3 accepts
        // planes 1 to 3, and x 200 is square 3 (200 >> 6).
        if (plane >= this.firstIndex && plane < this.firstIndex + this.count) {
            if (x >> 6 == this.tileX && y >> 6 == this.tileY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads two unsigned bytes and then four unsigned shorts into every field; it must run before
     * the queries.
     */
    @Override
    public final void writeTo(PacketBuffer buffer) {
        this.firstIndex = buffer.readUnsignedByte();
        this.count = buffer.readUnsignedByte();
        this.tileX = buffer.readUnsignedShort();
        this.tileY = buffer.readUnsignedShort();
        this.originX = buffer.readUnsignedShort();
        this.originY = buffer.readUnsignedShort();
    }

    /**
     * The result's plane is always firstIndex, because isVisible takes no plane.
     */
    @Override
    public final PackedPosition getTile(int x, int y) {
        if (!isVisible(x, y)) {
            return null;
        }
        int localX = ViewHelper.subtractProductAdd(this.originX, 64, this.tileX * 64, x);
        int localY = ViewHelper.subtractProductAdd(this.originY, 64, this.tileY * 64, y);
        return new PackedPosition(this.firstIndex, localX, localY);
    }
}
