/*
 * Base for map elements placed at a screen x/y by the map renderer; subclasses supply the key,
 * width, height and an optional outline label. hitTest first checks a point against an icon box
 * placed as the key's definition anchors it, then against the outline label box. isValid treats a
 * negative key as no element.
 */
package app.render;

public abstract class MapElement {

    public final PackedPosition origin;
    public final PackedPosition target;
    public int x;
    public int y;

    public MapElement(PackedPosition origin, PackedPosition target) {
        this.origin = origin;
        this.target = target;
    }

    /**
     * Returns the key defining this map element's type.
     *
     * @return type key.
     */
    public abstract int getKey();

    /**
     * Retrieves the width of this map element.
     *
     * @return the width.
     */
    public abstract int getWidth();

    /**
     * Retrieves the height of this map element.
     *
     * @return the height.
     */
    public abstract int getHeight();

    /**
     * The horizontal extent uses getHeight and the vertical extent uses getWidth. Horizontal
     * anchor 0 puts the box left of x (x=100, height 10 accepts px 91..100), 1 puts it right of x
     * and 2 centres it; any other code accepts every px. Vertical anchor 0 centres on y, 1 goes
     * below y and 2 above it; other codes accept every py.
     */
    public final boolean hitTest(int px, int py) {
        if (this.isValid()) {
            ObjectDef definition = ScriptOps2.getOrCreateDef(this.getKey());
            int height = this.getHeight();
            int width = this.getWidth();
            boolean inColumn = false;
            switch (definition.horizontalAnchor.code) {
                case 0:
                    if (px > this.x - height && px <= this.x) {
                        inColumn = true;
                    }
                    break;
                case 1:
                    if (px >= this.x && px < this.x + height) {
                        inColumn = true;
                    }
                    break;
                case 2:
                    if (px >= this.x - height / 2 && px <= this.x + height / 2) {
                        inColumn = true;
                    }
                    break;
                default:
                    inColumn = true;
            }

            if (inColumn) {
                switch (definition.verticalAnchor.code) {
                    case 0:
                        if (py >= this.y - width / 2 && py <= this.y + width / 2) {
                            return true;
                        }

                        break;
                    case 1:
                        if (py >= this.y && py < this.y + width) {
                            return true;
                        }

                        break;
                    case 2:
                        if (py > this.y - width && py <= this.y) {
                            return true;
                        }

                        break;
                    default:
                        return true;
                }
            }
        }

        // This test also runs for invalid elements and after an icon miss. The box is
        // outline.width wide, centred on x, and reaches outline.height down from y.
        MapLabel outline = this.getOutline();
        if (outline != null && px >= this.x - outline.width / 2 && px <= this.x + outline.width / 2 && py >= this.y
                && py <= this.y + outline.height) {
            return true;
        }

        return false;
    }

    public final boolean isValid() {
        return this.getKey() >= 0;
    }

    public abstract MapLabel getOutline();
}
