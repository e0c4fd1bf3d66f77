package app.render;

/**
 * Per-row span mask of a component sprite: for each row, where the opaque pixels start and how
 * many there are. Used to clip the minimap to the sprite's shape.
 */
public final class GlyphBox extends LinkedNode {
	public final int width;
	public final int height;
	public final int[] rowWidths;
	public final int[] rowStarts;

	public GlyphBox(int width, int height, int[] rowWidths, int[] rowStarts) {
		this.width = width;
		this.height = height;
		this.rowWidths = rowWidths;
		this.rowStarts = rowStarts;
	}
}
