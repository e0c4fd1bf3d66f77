package app.render;

/**
 * Mutable holder of six integer coordinates.
 */
public final class Metrics {

    /**
     * Fields start at 0 and callers write them directly.
     */
    public int top;

    public int bottom;

    public int paddingTop;

    public int paddingLeft;

    public int left;

    public int right;
}
