/*
 * Abstract layout node with render and event hooks, plus a factory for scaled SpriteFrame
 * rectangles.
 */
package app.render;

public abstract class LayoutBase extends LinkNode {
    public abstract void render(ConfigDefinition config);

    public abstract void handleEvent(PacketBuffer packet);

    /**
     * Timing fields start at zero; scales[0] and scales[2] multiply source.scaleX and scales[1]
     * and scales[3] multiply scaleY, truncating, so scaleX 200 with scales[0] 0.25 gives offsetX
     * 50.
     */
    public static SpriteFrame createScaledRect(int kind, SpriteFrame source, int previousFrame, float[] scales) {
        SpriteFrame frame = new SpriteFrame();
        frame.kind = kind;
        frame.hitIndex = source.currentFrame;
        frame.previousFrame = previousFrame;
        frame.enabled = true;
        frame.startTick = 0;
        frame.endTick = 0;
        frame.delayTicks = 0;
        frame.repeatCount = 0;
        frame.offsetX = (int)((float)source.scaleX * scales[0]);
        frame.offsetY = (int)((float)source.scaleY * scales[1]);
        frame.cropLeft = (int)((float)source.scaleX * scales[2]);
        frame.cropTop = (int)((float)source.scaleY * scales[3]);
        return frame;
    }
}
