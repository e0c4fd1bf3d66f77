package app.render;

/**
 * Copy of the top menu entry at the start of a widget drag.
 */
public final class DragInfo {
	public int kind;
	public int start;
	public int end;
	public int x;
	public int y;
	public int extra;
}
