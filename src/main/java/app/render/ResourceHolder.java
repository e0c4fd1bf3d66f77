/*
 * Pairs a Config with a Raster and holds one shared PixelGrid.
 */
package app.render;

public final class ResourceHolder {
	public Config primary;
	public Raster secondary;
	public static PixelGrid instance;
}
