package app.render;

/**
 * Shared state of the 3D rasterizer: the viewport (size, centre, clip relative to the centre),
 * the offset of each viewport row in the canvas, fog depth and the texture bank.
 */
public final class RasterContext {
	public boolean integerMath;
	// Gouraud shading across a face; off gives each face its first vertex colour.
	public boolean smooth;
	public int bias;
	public int span;
	public int[] rowTable;
	public int width;
	public int height;
	public int centerX;
	public int centerY;
	public int clipLeft;
	public int clipRight;
	public int clipTop;
	public int clipBottom;
	// Off while an item icon is drawn into a private buffer.
	public boolean enabled = true;
	public int fogDepth;
	public SpriteBank spriteBank;
}
