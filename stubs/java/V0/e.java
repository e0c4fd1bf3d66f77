// Stand-in for the AWT-like point (java.awt.Point) that places a raster.
package V0;

public class e {
	public int x;
	public int y;

	public e(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
