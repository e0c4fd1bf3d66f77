package app.render;

/**
 * A loc or actor placed in the scene over a rectangle of tiles, with the model drawn for it.
 * tag packs the tile, the kind (bits 14-15) and the id.
 */
public final class SceneObject {
	public int plane;
	public Model model;
	public int minX;
	public int maxX;
	public int minY;
	public int maxY;
	public long tag;
	// Scene position (128 per tile), ground height, yaw of the model and placement flags.
	public int x;
	public int y;
	public int height;
	public int orientation;
	public int flags;
	// Frame it was last drawn in, so an object over several tiles is drawn once.
	public int drawCycle;
}
