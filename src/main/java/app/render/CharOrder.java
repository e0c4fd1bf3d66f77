package app.render;

import java.text.Normalizer;

/**
 * Per-character collation for the script string compare: the letter a character sorts as, and
 * its rank.
 */
public final class CharOrder {

	/**
	 * The letter c sorts as: its base letter without accents. Spanish keeps ñ as a letter of its
	 * own. A null language is the fallback one.
	 */
	public static char normalize(char c, Language language) {
		if (language == Language.SPANISH && (c == '\u00f1' || c == '\u00d1')) {
			return c;
		}
		if (c < 0xc0 || !java.lang.Character.isLetter(c)) {
			return c;
		}
		char base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
		return java.lang.Character.isLetter(base) ? base : c;
	}

	/**
	 * Other characters rank first by code, then digits, then letters by base letter; variants of
	 * one letter (case, accents) follow it in code order, so Spanish ñ falls between n and o.
	 * Distinct characters never share a rank, and ranks stay below 2^30 so their difference can
	 * not overflow.
	 */
	public static int rank(char c, Language language) {
		if (c >= '0' && c <= '9') {
			return 1 << 28 | c;
		}
		if (!java.lang.Character.isLetter(c)) {
			return c;
		}
		char base = java.lang.Character.toLowerCase(c < 0xc0 ? c : Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0));
		if (base > 0x3ff) {
			return 3 << 28 | c;
		}
		return 2 << 28 | base << 17 | (c == base ? 0 : 1 << 16) | c;
	}
}
