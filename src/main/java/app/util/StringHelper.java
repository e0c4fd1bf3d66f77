package app.util;

/**
 * Starts a StringBuilder holding the given text, for appending to it.
 */
public final class StringHelper {
	public static StringBuilder builderOf(String text) {
		return new StringBuilder(text);
	}
}
