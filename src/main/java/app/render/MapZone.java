/*
 * Maps positions between two rectangular areas: a source area placed by baseX/baseY in 64-unit
 * blocks and minSub/maxSub 8-unit chunks over planeCount planes starting at plane, and a target
 * area placed the same way by originX/originY and minLocal/maxLocal. isInside and getFaceIndices
 * take source positions; isVisible and getTile take target positions, and getTile returns source
 * coordinates. writeTo has to fill every field before any of them is used.
 */
package app.render;

import app.ui.ViewHelper;

/**
 * Map zone describing a rectangular region with two sets of coordinate data, translating positions
 * between them.
 */
public final class MapZone implements Scene {

    public static DownloadChunk store;

    public int planeCount;

    public int originY;

    public int originX;

    public int minSubY;

    public int maxLocalY;

    public int baseX;

    public int plane;

    public int minLocalX;

    public int minLocalY;

    public int maxSubY;

    public int baseY;

    public int maxLocalX;

    public int minSubX;

    public int maxSubX;

    @Override
    public final int[] getFaceIndices(int level, int x, int y) {
        if (!this.isInside(level, x, y)) {
            return null;
        } else {
            int[] result = new int[2];
            result[0] =
                    ViewHelper.subtractProductAdd(this.minSubX, 8, this.minLocalX * 8,
                            ViewHelper.subtractProductAdd(this.baseX, 64, this.originX * 64, x));
            result[1] =
                    ViewHelper.subtractProductAdd(this.minSubY, 8, this.minLocalY * 8,
                            ViewHelper.subtractProductAdd(this.baseY, 64, this.originY * 64, y));
            return result;
        }
    }

    @Override
    public final boolean isVisible(int x, int y) {
        if (x >= (this.originX << 6) + (this.minLocalX << 3) && x <= (this.originX << 6)
                + (this.maxLocalX << 3) + 7) {
            if (y >= (this.originY << 6) + (this.minLocalY << 3) && y <= (this.originY << 6)
                    + (this.maxLocalY << 3) + 7) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void setClipper(WorldMapArea area) {
        // Grows area to take in this zone's target block coordinates, which are counted in 64-unit
        // blocks, not in the unit of the positions the other methods take.
        if (area.minX > this.originX) {
            area.minX = this.originX;
        }

        if (area.maxX < this.originX) {
            area.maxX = this.originX;
        }

        if (area.minY > this.originY) {
            area.minY = this.originY;
        }

        if (area.maxY < this.originY) {
            area.maxY = this.originY;
        }

    }

    @Override
    public final boolean isInside(int level, int x, int y) {
        if (level >= this.plane && level < this.plane + this.planeCount) {
            // Bounds are inclusive and cover whole chunks: baseX 50, minSubX 2 and maxSubX 3
            // accept x from 3216 to 3231.
            if (x >= (this.baseX << 6) + (this.minSubX << 3) && x <= (this.baseX << 6)
                    + (this.maxSubX << 3) + 7) {
                if (y >= (this.baseY << 6) + (this.minSubY << 3) && y <= (this.baseY << 6)
                        + (this.maxSubY << 3) + 7) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public final void writeTo(PacketBuffer reader) {
        // Fields are read in a fixed order: plane and plane count as bytes, then for each of
        // source X, source Y, target X and target Y a block as unsigned short followed by the
        // lower and upper chunk as bytes; this order must match the encoded data.
        this.plane = reader.readUnsignedByte();
        this.planeCount = reader.readUnsignedByte();
        this.baseX = reader.readUnsignedShort();
        this.minSubX = reader.readUnsignedByte();
        this.maxSubX = reader.readUnsignedByte();
        this.baseY = reader.readUnsignedShort();
        this.minSubY = reader.readUnsignedByte();
        this.maxSubY = reader.readUnsignedByte();
        this.originX = reader.readUnsignedShort();
        this.minLocalX = reader.readUnsignedByte();
        this.maxLocalX = reader.readUnsignedByte();
        this.originY = reader.readUnsignedShort();
        this.minLocalY = reader.readUnsignedByte();
        this.maxLocalY = reader.readUnsignedByte();
    }

    @Override
    public final PackedPosition getTile(int x, int y) {
        if (!this.isVisible(x, y)) {
            return null;
        } else {
            // Shifts x by the difference between the two chunk starts. Example: baseX 50, originX
            // 40, minSubX 2, minLocalX 5 and x 2603 (3 past the target start 2600) give 3200 -
            // 2560 + 16 - 40 + 2603 = 3219, 3 past the source start 3216. The level returned is
            // always plane, the zone's first.
            int tileX =
                    this.baseX * 64 - this.originX * 64 + this.minSubX * 8 - this.minLocalX * 8
                            + x;
            int tileY =
                    ViewHelper.subtractProductAdd(this.minLocalY, 8, this.minSubY * 8,
                            ViewHelper.subtractProductAdd(this.originY, 64, this.baseY * 64, y));
            return new PackedPosition(this.plane, tileX, tileY);
        }
    }
}
