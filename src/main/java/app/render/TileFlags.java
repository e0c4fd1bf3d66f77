package app.render;

/**
 * A list entry ordered by offsetX alone (SortComparator's default order).
 */
public class TileFlags {
	public int offsetX;
}
