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
}
