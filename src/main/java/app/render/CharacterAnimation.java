package app.render;

/**
 * Shaped ground of a scene tile: the overlay's vertices, triangles and colours.
 */
public final class CharacterAnimation {
	public int[] vertexX;
	public int[] vertexY;
	public int[] vertexZ;
	public int[] triangleA;
	public int[] triangleB;
	public int[] triangleC;
	public int[] colorA;
	public int[] colorB;
	public int[] colorC;
	public int[] textureIds;
	public int shape;
	public int rotation;
	public int underlayRgb;
	public int overlayRgb;
}
