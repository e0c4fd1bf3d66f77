/*
 * Immutable list node that ties a SpriteFrame to a tile position and plane, all set once by the
 * constructor.
 */
package app.render;

public final class PositionedNode extends LinkNode {
    public final SpriteFrame owner;

    public final int plane;

    public final int tileX;

    public final int tileY;

    public PositionedNode(int x, int y, int p, SpriteFrame def) {
        this.tileX = x;
        this.tileY = y;
        this.plane = p;
        this.owner = def;
    }
}
