/*
 * Three fill styles, each exposing its declaration position as index and a fixed code through
 * getCode.
 */
package app.render;

public enum FillStyle implements CodedEnum {
    SOLID(0),
    DASHED(1),
    DOTTED(2);
    public final int index;
    public final int code;
    FillStyle(int code) {
        this.index = this.ordinal();
        this.code = code;
    }

    @Override
    public final int getCode() {
        return this.code;
    }
}
