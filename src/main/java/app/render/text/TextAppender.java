package app.render.text;

/**
 * Integer scaling and string joins shared by the camera, map and script code.
 */
public final class TextAppender {

    /** value * numerator / denominator + base, in int arithmetic. */
    public static int interpolate(int value, int numerator, int denominator, int base) {
        return value * numerator / denominator + base;
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String append(String first, String second) {
        return first + second;
    }
}
