package app.render;

/**
 * code differs from declaration order; getCode returns weight, the opcode a key is stored under,
 * and loadVarType switches on code.
 */
public enum VarTypeEncodingKey implements CodedEnum {

    TOP_LEFT(1, 1),
    TOP_RIGHT(0, 2),
    BOTTOM_LEFT(3, 3),
    BOTTOM_RIGHT(2, 10);

    public final int code;
    public final int weight;

    VarTypeEncodingKey(int code, int weight) {
        this.code = code;
        this.weight = weight;
    }

    @Override
    public final int getCode() {
        return this.weight;
    }
}
