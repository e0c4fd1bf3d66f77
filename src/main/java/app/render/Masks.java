package app.render;

/**
 * Bit masks of a packed DB field id: table id above bit 12, table column in bits 4..11 and the
 * tuple column, 1-based, in the low 4 bits.
 */
public final class Masks {
	public static final int columnMask = 15;
	public static final int tableMask = 255;
}
