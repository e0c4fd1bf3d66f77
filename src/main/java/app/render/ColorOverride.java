package app.render;

/**
 * Per-slot colour and texture replacements a player's appearance carries for one worn item; the
 * static is the attack option slot last chosen by script.
 */
public final class ColorOverride {
	public static MenuSlot selected;

	public short[] colors;
	public short[] textures;
}
