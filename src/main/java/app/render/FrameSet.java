package app.render;

/**
 * Plain holder of frame widgets and a count, with no behaviour of its own.
 */
public final class FrameSet {

    public Widget[] frames;
    public int frameCount;
    public static int[] indices;
}
