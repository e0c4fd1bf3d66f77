package app.render;

/**
 * code differs from declaration order; getWeight returns weight, not code.
 */
public enum AnchorMode implements CodedEnum {

    TOP_LEFT(1, 1),
    TOP_RIGHT(0, 2),
    BOTTOM_LEFT(3, 3),
    BOTTOM_RIGHT(2, 10);

    public final int code;
    public final int weight;

    AnchorMode(int code, int weight) {
        this.code = code;
        this.weight = weight;
    }

    @Override
    public final int getCode() {
        return this.weight;
    }
}
