// Stand-in for the AWT-like writable raster (java.awt.image.WritableRaster): sample model, data and origin.
package O1;

public class b {
	public final a1.p_2 sampleModel;
	public final a1.h_2 dataBuffer;
	public final V0.e origin;

	public b(a1.p_2 sampleModel, a1.h_2 dataBuffer, V0.e origin) {
		this.sampleModel = sampleModel;
		this.dataBuffer = dataBuffer;
		this.origin = origin;
	}
}
