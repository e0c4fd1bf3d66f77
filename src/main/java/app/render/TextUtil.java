package app.render;

/**
 * Small text helpers for names, version strings and chat timestamps.
 */
public final class TextUtil {

    /** Added to the entry timestamps when showing how long ago a message came. */
    public static long timeOffset;

    /** Name trimming treats these as blanks; names show '_' as a space. */
    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\u00a0' || c == '_' || c == '-';
    }

    public static int parseInt(int radix, String text) {
        return Integer.parseInt(text, radix);
    }

    /** Bytes writeCString puts out for text: one per char plus the terminator. */
    public static int encodedLength(String text) {
        return text.length() + 1;
    }
}
