package app.render;

/**
 * An ambient sound emitted by a loc over a tile rectangle, with the streams playing it.
 */
public final class PendingObject extends LinkedNode {
	public static NodeList pendingList = new NodeList();

	public int level;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int soundId;
	public int soundRange;
	public CacheNode stream;
	public CacheNode secondaryStream;

	// Stops the entry: with no sound it no longer matches any loc.
	public final void reset() {
		this.soundId = -1;
		this.soundRange = 0;
		this.stream = null;
		this.secondaryStream = null;
	}
}
