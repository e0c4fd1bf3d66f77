package app.render;

/**
 * The session's name lists: frames holds the ranked names (world and rank: friends), frameIndex
 * the plain names whose chat is dropped (ignores); frameCount is the lists' load state. Both are
 * emptied on logout.
 */
public final class SessionLists {
	public int frameCount;
	public final FrameList frames;
	public final FrameIndex frameIndex;

	public SessionLists(int capacity) {
		this.frames = new FrameList(capacity);
		this.frameIndex = new FrameIndex(capacity);
	}

	public final boolean contains(CacheKey name) {
		return this.frameIndex.contains(name);
	}
}
