// Stand-in for the AWT-like direct colour model (java.awt.image.DirectColorModel) the frame buffer uses.
package a1;

public class k_2 {
	public final int bits;
	// Transfer type of the pixels: 3 is int.
	public final int b_2;
	// Channel masks, in the order given.
	public final int[] m;

	public k_2(int bits, int firstMask, int secondMask, int thirdMask) {
		this.bits = bits;
		this.b_2 = 3;
		this.m = new int[] {firstMask, secondMask, thirdMask};
	}
}
