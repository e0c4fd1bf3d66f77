package app.render;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most capacity entries that drops the least recently used one when full; shared by
 * the loader threads, so every call is synchronized.
 */
public final class LruCache {
	private final LinkedHashMap<Object, Object> entries;

	public LruCache(final int capacity) {
		this.entries = new LinkedHashMap<Object, Object>(16, 0.75F, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
				return this.size() > capacity;
			}
		};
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
