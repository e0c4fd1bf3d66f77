package RegionLoader2;

import app.anim.Animation2;
import app.render.Bounds;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Stand-in for the AWT-like graphics context of a surface: draws whole images onto the surface's
 * Android Bitmap, under an optional clip rectangle, offset by translation.
 */
public class GraphicsContext {
	public ClipRegion clip;
	public final PointF translation = new PointF();
	private final Canvas canvas;

	public GraphicsContext(Bitmap target) {
		this.canvas = new Canvas(target);
	}

	// Narrows the clip to the rectangle, given in untranslated coordinates.
	public void clipRect(Bounds area) {
		Rect rect = new Rect(area.x, area.y, area.x + area.width, area.y + area.height);
		rect.offset(Math.round(this.translation.x), Math.round(this.translation.y));
		if (this.clip == null) {
			this.clip = new ClipRegion(rect);
		} else if (!this.clip.rect.intersect(rect)) {
			this.clip.rect.setEmpty();
		}
	}

	public void setClip(ClipRegion region) {
		this.clip = region == null ? null : new ClipRegion(region);
	}

	public void drawSurface(Animation2 image) {
		image.refresh();
		this.canvas.save();
		if (this.clip != null) {
			this.canvas.clipRect(this.clip.rect);
		}
		this.canvas.drawBitmap(image.bitmap, this.translation.x, this.translation.y, null);
		this.canvas.restore();
	}
}
