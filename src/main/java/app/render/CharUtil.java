package app.render;

/**
 * Tests on typed characters.
 */
public final class CharUtil {

	// A printable character the client's Windows-1252 text can carry (see CacheFiles.toByte);
	// control characters and anything toByte would turn into '?' are refused.
	public static boolean isValidChar(char c) {
		if (c >= 32 && c < 127 || c >= 160 && c <= 255) {
			return true;
		}
		for (int i = 0; i < CacheFiles.charTable.length; ++i) {
			if (CacheFiles.charTable[i] == c && c != 0) {
				return true;
			}
		}
		return false;
	}
}
