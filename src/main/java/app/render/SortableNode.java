/*
 * Orders nodes by their key field through CacheKey.compareKey; secondaryKey takes no part.
 */
package app.render;

public abstract class SortableNode implements Comparable {

	public CacheKey key;
	public CacheKey secondaryKey;

	public int compareKeys(SortableNode other) {
		return key.compareKey(other.key);
	}
	@Override
	public int compareTo(Object point) {
		return compareKeys((SortableNode) point);
	}
}
