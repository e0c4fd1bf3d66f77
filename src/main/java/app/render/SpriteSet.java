/*
 * Holds a named sprite group's per-frame sizes, labels and image tables, with one shared NodeCache
 * for instances.
 */
package app.render;

public final class SpriteSet extends LinkedNode {

	public static final NodeCache cache = new NodeCache(128, 0);
	public String name;
	public int[] widths;
	public int[] heights;
	public String[] labels;
	public int frames;
	public int baseWidth;
	public int baseHeight;
	public int pieceCount;
	public NodeHashTable[] images;
}
