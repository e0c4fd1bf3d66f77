/*
 * Defines three coded constants whose getCode returns the second value, plus two helpers.
 * startSelection records a widget and its resolved parent as the drag selection, only when no
 * selection exists and selection is unlocked. It copies the newest selection entry into DragState.
 * acquireBuffer hands out an Envelope, reusing a pooled one when available.
 */
package app.render;

public enum TextAlignment implements CodedEnum
{
    NONE(0, 0), HorizontalAlignment_centered(2, 1), LEFT(1, 2);

    public final int index;
    public final int value;

    public static Raster[] widgets;

    TextAlignment(int index, int value)
    {
        this.index = index;
        this.value = value;
    }

    public static final void startSelection(SpriteFrame parent, int x, int y)
    {
        if (GameClient.selectedWidget == null && !GameClient.selectionLocked && parent != null)
        {
            SpriteFrame parent2 = TileCache.resolveParent(parent);

            if (parent2 == null)
                parent2 = parent.parent;

            // A selection starts only when a parent is found, either through resolveParent or as
            // the widget's own parent.
            if (parent2 != null)
            {
                GameClient.selectedWidget = parent;
                parent2 = TileCache.resolveParent(parent);
                if (parent2 == null)
                    parent2 = parent.parent;

                GameClient.selectedParent = parent2;
                GameClient.selectedX = x;
                GameClient.selectedY = y;
                DragState.dragCycles = 0;
                GameClient.dragging = false;

                // With no selections, idx is -1 and DragState.current keeps its previous value.
                int idx = GameClient.selectionCount - 1;

                if (idx != -1)
                {
                    // A new DragInfo is filled from the newest entry of the parallel selection
                    // arrays.
                    DragState.current = new DragInfo();
                    DragState.current.kind = GameClient.selectionKinds[idx];
                    DragState.current.start = GameClient.selectionStarts[idx];
                    DragState.current.end = GameClient.selectionEnds[idx];
                    DragState.current.x = GameClient.selectionX[idx];
                    DragState.current.y = GameClient.selectionY[idx];
                    DragState.current.extra = GameClient.selectionExtras[idx];
                }
            }
        }
    }

    public static Envelope acquireBuffer()
    {
        // Takes the top of the pool and lowers poolSize, or creates an Envelope when the pool is
        // empty. Either way it gets a cleared handler and a new 5000-byte reader.
        Envelope buffer = Envelope.poolSize == 0 ? new Envelope() : Envelope.pool[--Envelope.poolSize];
        buffer.handler = null;
        buffer.buffer = new BitReader(5000);
        return buffer;
    }

    @Override
    public final int getCode()
    {
        return this.value;
    }
}
