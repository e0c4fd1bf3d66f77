package app.render;

/**
 * A walk click on the 3D scene waiting for the scene draw to resolve it to a tile: the plane and
 * screen point clicked, and the tile found (-1 until found).
 */
public final class WorldClickState {
	public static boolean active;
	public static boolean pending;
	public static int seed;
	public static int targetX;
	public static int targetY;
	public static int tileX = -1;
	public static int tileY = -1;
}
