package app.render;

import java.text.Normalizer;

/**
 * Name-key character folding shared by the player-name keys, and the log level the shell reads.
 */
public final class Logger2 {
	public static int level;

	/**
	 * Folds one name character for a key: spaces, underscores, hyphens and no-break spaces become
	 * '_', the tag characters stay, accented letters lose their accents and letters become lower
	 * case. Anything else gives 0, which the key leaves out.
	 */
	public static char normalize(char c) {
		if (c == ' ' || c == '_' || c == '-' || c == '\u00a0') {
			return '_';
		}
		if (c == '#' || c == '[' || c == ']') {
			return c;
		}
		char base = java.lang.Character.toLowerCase(Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0));
		if (base >= 'a' && base <= 'z' || base >= '0' && base <= '9') {
			return base;
		}
		return 0;
	}
}
