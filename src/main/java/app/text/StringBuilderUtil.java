package app.text;

/**
 * Starts a StringBuilder from one or two pieces of text.
 */
public final class StringBuilderUtil {

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder concat(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
