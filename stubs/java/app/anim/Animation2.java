package app.anim;

import RegionLoader2.GraphicsContext;
import android.graphics.Bitmap;

/**
 * Stand-in for the AWT-like image class (a buffered image) the client names Animation2: a
 * drawing surface backed by an Android Bitmap (width, height constructor) that hands out a
 * GraphicsContext, or an image over a frame buffer's pixels (colour model, raster constructor)
 * whose pixels are copied into its bitmap, opaque, each time it is drawn.
 */
public class Animation2 {
	public Bitmap bitmap;
	public int width;
	public int height;
	public a1.k_2 colorModel;
	public O1.b raster;

	public Animation2(int width, int height) {
		this.width = width;
		this.height = height;
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public Animation2(a1.k_2 colorModel, O1.b raster) {
		this.colorModel = colorModel;
		this.raster = raster;
		this.width = raster.sampleModel.width;
		this.height = raster.sampleModel.height;
	}

	public GraphicsContext getContext() {
		return new GraphicsContext(this.bitmap);
	}

	// Brings the bitmap up to date with the raster's pixels (nothing to do for a plain surface).
	public void refresh() {
		if (this.raster == null) {
			return;
		}
		if (this.bitmap == null) {
			this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
		}
		int[] source = this.raster.dataBuffer.f[0];
		int[] argb = new int[this.width * this.height];
		for (int i = 0; i < argb.length; i++) {
			argb[i] = source[i] | 0xFF000000;
		}
		this.bitmap.setPixels(argb, 0, this.width, 0, 0, this.width, this.height);
	}
}
