package app.render;

/**
 * Plain holder of frame widgets and a count, with no behaviour of its own.
 */
public final class FrameSet {

    public Widget[] frames;
    public int frameCount;
    public static int[] indices;

    /**
     * A caller saved while a client script runs another: the script, the index of its call op,
     * and its int and string locals.
     */
    public static final class Frame {
        public SpriteSet script;
        public int opIndex;
        public int[] intStack;
        public String[] stringStack;
    }
}
