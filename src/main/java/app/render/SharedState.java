package app.render;

/**
 * State shared by the health bar nodes; nothing reads it yet.
 */
public final class SharedState {
}
