package app.render;

/**
 * Shaped ground (overlay) of a scene tile; the scene renderer fills it.
 */
public final class CharacterAnimation {
}
