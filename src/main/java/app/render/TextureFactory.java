package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files (JPEG/PNG from the cache or the web) into rasters, and tracks the world
 * map's wait for its data archive.
 */
public final class TextureFactory {
	public volatile int progress;
	public volatile boolean done;
	public DownloadChunk archive;
	public volatile Object currentName;

	/**
	 * Returns null for missing or undecodable data.
	 */
	public static Raster decode(byte[] data) {
		if (data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		// Rasters hold RGB without alpha; 0 stays transparent.
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] &= 0xFFFFFF;
		}
		return new Raster(width, height, pixels);
	}

	/**
	 * Moves the current section's group to the front of the download queue and takes the archive's
	 * progress, until it reaches 100; the map's draw asks again each frame (CursorHelper).
	 */
	public final void refresh() {
		if (!this.done) {
			this.archive.moveToFront((String) this.currentName);
			this.progress = this.archive.getCompletion();
			this.done = this.progress >= 100;
		}
	}
}
