// Stand-in for the AWT-like packed sample model (java.awt.image.SinglePixelPackedSampleModel).
package a1;

public class p_2 {
	public final int dataType;
	public final int width;
	public final int height;
	public final int scanlineStride;
	public final int[] masks;

	public p_2(int dataType, int width, int height, int scanlineStride, int[] masks) {
		this.dataType = dataType;
		this.width = width;
		this.height = height;
		this.scanlineStride = scanlineStride;
		this.masks = masks;
	}
}
