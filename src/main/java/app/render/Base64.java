/*
 * Builds three 64-character encoding alphabets and one shared 128-entry decoding table for
 * base64-style text, once, when the class loads. The three alphabets match on indices 0 to 61 (A
 * to Z, a to z, 0 to 9) and differ only in the two characters at 62 and 63. Callers read the
 * static arrays directly.
 */
package app.render;

public abstract class Base64 {
	public static final char[] encodeTable;
	public static final char[] encodeTableAlt;
	public static final char[] encodeTableUrl;
	public static final int[] decodeTable;

	static {
		encodeTable = new char[64];

		int var0;
		// Index 0 maps to 'A' (0 + 65), index 26 to 'a' (26 + 71 = 97) and index 52 to '0' (52 - 4
		// = 48).
		for (var0 = 0; var0 < 26; ++var0) {
			encodeTable[var0] = (char) (var0 + 65);
		}

		for (var0 = 26; var0 < 52; ++var0) {
			encodeTable[var0] = (char) (var0 + 71);
		}

		for (var0 = 52; var0 < 62; ++var0) {
			encodeTable[var0] = (char) (var0 - 4);
		}

		// The standard alphabet ends with '+' and '/'.
		encodeTable[62] = 43;
		encodeTable[63] = 47;
		encodeTableAlt = new char[64];

		for (var0 = 0; var0 < 26; ++var0) {
			encodeTableAlt[var0] = (char) (var0 + 65);
		}

		for (var0 = 26; var0 < 52; ++var0) {
			encodeTableAlt[var0] = (char) (var0 + 71);
		}

		for (var0 = 52; var0 < 62; ++var0) {
			encodeTableAlt[var0] = (char) (var0 - 4);
		}

		// This variant ends with '*' and '-'.
		encodeTableAlt[62] = 42;
		encodeTableAlt[63] = 45;
		encodeTableUrl = new char[64];

		for (var0 = 0; var0 < 26; ++var0) {
			encodeTableUrl[var0] = (char) (var0 + 65);
		}

		for (var0 = 26; var0 < 52; ++var0) {
			encodeTableUrl[var0] = (char) (var0 + 71);
		}

		for (var0 = 52; var0 < 62; ++var0) {
			encodeTableUrl[var0] = (char) (var0 - 4);
		}

		// The URL-style variant ends with '-' and '_'.
		encodeTableUrl[62] = 45;
		encodeTableUrl[63] = 95;
		decodeTable = new int[128];

		// Any ASCII code not set below decodes to -1, so a caller can tell it apart from a real
		// digit.
		for (var0 = 0; var0 < decodeTable.length; ++var0) {
			decodeTable[var0] = -1;
		}

		for (var0 = 65; var0 <= 90; ++var0) {
			decodeTable[var0] = var0 - 65;
		}

		for (var0 = 97; var0 <= 122; ++var0) {
			// For example, 'c' (99) decodes to 99 - 97 + 26 = 28.
			decodeTable[var0] = var0 - 97 + 26;
		}

		for (var0 = 48; var0 <= 57; ++var0) {
			decodeTable[var0] = var0 - 48 + 52;
		}

		// Accept the characters of every table variant.
		decodeTable[43] = 62;
		// '*' also decodes to 62, and '/' and '-' both decode to 63.
		decodeTable[42] = 62;
		decodeTable[47] = 63;
		decodeTable[45] = 63;
	}
}
