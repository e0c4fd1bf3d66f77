package app.render;

/**
 * Section lookup of a curve; nothing reads it yet.
 */
public final class MapHashNode extends LinkNode {
}
