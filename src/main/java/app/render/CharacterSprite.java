package app.render;

/**
 * Wall decoration on a scene tile, found by its tag key: up to two models at the tile centre
 * moved by an offset, their angles, height and placement flags.
 */
public final class CharacterSprite {
	public long key;
	public Model layerA;
	public Model layerB;
	public int x;
	public int y;
	public int height;
	public int angleA;
	public int angleB;
	public int offsetX;
	public int offsetY;
	public int flags;
}
