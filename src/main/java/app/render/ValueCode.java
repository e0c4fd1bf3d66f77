package app.render;

/**
 * getCode() returns the fixed code, from -1 to 2, that each constant was built with.
 */
public enum ValueCode implements CodedEnum {
    MINUS_ONE(-1),
    ZERO(0),
    ONE(1),
    TWO(2);

    ValueCode(int code) {
        this.code = code;
    }

    public final int code;

    @Override
    public final int getCode() {
        return code;
    }
}
