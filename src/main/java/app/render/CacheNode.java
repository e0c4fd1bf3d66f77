/*
 * Abstract tree node walked by ResourceCache.sweep: getCost feeds the scan budget, firstChild and
 * nextSibling list children, getWeight scales their priority, and next2 chains the bucket queues.
 */
package app.render;

public abstract class CacheNode extends LinkNode {
	public SampleBuffer owner;
	public int priority;
	public CacheNode next2;

	public abstract CacheNode firstChild();

	public abstract CacheNode nextSibling();

	public abstract int getCost();

	public int getWeight() {
		return 255;
	}

	public abstract void fill(int[] is, int offset, int length);

	public abstract void advance(int steps);

	public volatile boolean linked = true;
}
