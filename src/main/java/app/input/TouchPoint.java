package app.input;

/** A touch in game pixels. */
public final class TouchPoint {

    public final int x;
    public final int y;

    public TouchPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
