package app.render;

/**
 * Shaped ground (overlay) of a scene tile; the scene renderer fills it: corner heights and lit
 * colours (sw, se, ne, nw) of the underlay and overlay, the overlay shape (0 none), rotation and
 * texture, and the minimap colours.
 */
public final class CharacterAnimation {
	public int shape;
	public int rotation;
	public int texture;
	public final int[] heights = new int[4];
	public final int[] underlay = new int[4];
	public final int[] overlay = new int[4];
	public int underlayRgb;
	public int overlayRgb;
}
