package app.render;

/**
 * The loaded game fonts: main for overlays and the loading text, regular for the title and menus.
 */
public final class Fonts {
	public static Font main;
	public static Font regular;
}
