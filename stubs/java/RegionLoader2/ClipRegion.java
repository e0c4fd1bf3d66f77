package RegionLoader2;

import android.graphics.Rect;

/**
 * Stand-in for the AWT-like clip shape of a GraphicsContext: a rectangle in surface pixels.
 */
public class ClipRegion {
	public final Rect rect;

	public ClipRegion(Rect rect) {
		this.rect = new Rect(rect);
	}

	public ClipRegion(ClipRegion other) {
		this.rect = new Rect(other.rect);
	}

	public void translate(int dx, int dy) {
		this.rect.offset(dx, dy);
	}
}
