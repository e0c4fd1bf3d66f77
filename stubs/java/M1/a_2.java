// Stand-in for the AWT-like buffered image (java.awt.image.BufferedImage): a colour model over a raster.
// The activity copies the frame buffer's pixels into an Android Bitmap itself, so this only holds them.
package M1;

public class a_2 {
	public final a1.k_2 colorModel;
	public final O1.b raster;

	public a_2(a1.k_2 colorModel, O1.b raster) {
		this.colorModel = colorModel;
		this.raster = raster;
	}
}
