// Stand-in for the AWT-like integer data buffer (java.awt.image.DataBufferInt) the frame buffer uses.
package a1;

public class h_2 {
	// Banks of pixels; the frame buffer replaces them with its own array.
	public int[][] f;
	public final int dataType;

	public h_2(int dataType, int size) {
		this.dataType = dataType;
		this.f = new int[][] {new int[size]};
	}
}
