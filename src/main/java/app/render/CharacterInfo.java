package app.render;

/** Character id handed over by the launcher (JX_CHARACTER_ID). */
public final class CharacterInfo {
	public static String characterId;
}
