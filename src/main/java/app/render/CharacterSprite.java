package app.render;

/**
 * Wall decoration on a scene tile, found by its tag key.
 */
public final class CharacterSprite {
	public long key;
}
