package app.render;

/**
 * One character of editable text with the position its line layout gave it.
 */
public final class Glyph {
	public char ch;
	public int x;
	public int y;
}
