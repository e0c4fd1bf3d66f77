/*
 * A TextNode task that reports ready only after a set number of isReady calls, plus a static
 * helper that resets fade state on cached widgets and logged slots.
 */
package app.render;

import java.util.Iterator;

public final class DelayFadeTask extends TextNode {

    public final int delayFrames;
    public long elapsedFrames;
    public static WidgetRenderer taskRegistry;

    /**
     * Sets each cached widget's visibleState, and each slot's state when the logger table exists,
     * to DataType.defaultValue.
     */
    public static final void resetFadeAll() {
        Iterator iterator = ShadeMath.spriteCache.iterator();

        Widget widget;
        while (iterator.hasNext()) {
            widget = (Widget) iterator.next();
            widget.visibleState = DataType.defaultValue;
        }

        NodeTable table = HttpResponse.logger;
        if (table != null) {
            for (int i = 0; i < table.size; ++i) {
                final Slot slot = (Slot) table.getNode(i);
                slot.state = DataType.defaultValue;
            }
        }
    }

    /**
     * With delayFrames 2, calls return false, false, then true from then on, because elapsedFrames
     * stops growing once it reaches the delay.
     */
    @Override
    public final boolean isReady() {
        if (this.elapsedFrames < (long) this.delayFrames) {
            this.elapsedFrames++;
            return false;
        } else {
            return true;
        }
    }

    public DelayFadeTask(TextNode parent, int delayFrames) {
        super(parent);
        this.delayFrames = delayFrames;
        this.hint = "DelayFadeTask";
    }
}
