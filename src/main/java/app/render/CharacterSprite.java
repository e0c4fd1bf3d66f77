package app.render;

/**
 * Wall decoration on a scene tile: its model(s), offset from the wall and tag key.
 */
public final class CharacterSprite {
	public long key;
	public Model model;
	public Model secondModel;
	public int offsetX;
	public int offsetY;
	public int flags;
}
