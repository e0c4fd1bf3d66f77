package app.anim;

import RegionLoader2.GraphicsContext;
import android.graphics.Bitmap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AWT-like image class the client names Animation2: a drawing surface backed by
 * an Android Bitmap (width, height constructor) that hands out a GraphicsContext. Callers also use
 * the name for a bounded least-recently-used map (capacity constructor) and a few shared values.
 */
public class Animation2 {
	public static int menuX;

	public Bitmap bitmap;
	public int width;
	public int height;
	private LinkedHashMap<Object, Object> entries;

	public int frameCount;
	public Object frames;
	public Object frameIndex;
	public Object nameList;

	public Animation2(int width, int height) {
		this.width = width;
		this.height = height;
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public Animation2(final int capacity) {
		this.entries = new LinkedHashMap<Object, Object>(16, 0.75F, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
				return this.size() > capacity;
			}
		};
	}

	public GraphicsContext getContext() {
		return new GraphicsContext(this.bitmap);
	}

	public synchronized Object get(Object key) {
		return this.entries.get(key);
	}

	public synchronized void put(Object key, Object value) {
		this.entries.put(key, value);
	}

	public synchronized void clear() {
		this.entries.clear();
	}
}
