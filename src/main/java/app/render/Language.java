package app.render;

import java.util.Locale;

/**
 * A client language, picked by its id in the launch config; it also decides how scripts compare
 * strings.
 */
public final class Language {
	public static final Language ENGLISH = new Language(0, Locale.ENGLISH);
	public static final Language GERMAN = new Language(1, Locale.GERMAN);
	public static final Language FRENCH = new Language(2, Locale.FRENCH);
	public static final Language PORTUGUESE = new Language(3, new Locale("pt"));
	public static final Language DUTCH = new Language(4, new Locale("nl"));
	public static final Language SPANISH = new Language(5, new Locale("es"));

	// Indexed by id.
	public static final Language[] all = {ENGLISH, GERMAN, FRENCH, PORTUGUESE, DUTCH, SPANISH};
	public static final Language fallback = ENGLISH;
	// Breaks ties between otherwise equal strings from their last character backwards.
	public static final Language reversed = FRENCH;

	public final int id;
	public final Locale locale;

	Language(int id, Locale locale) {
		this.id = id;
		this.locale = locale;
	}
}
