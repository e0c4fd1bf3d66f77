package app.render;

/**
 * One rule of a CharFilter; the shell's filter keeps room for three.
 */
public final class FilterRule {
}
