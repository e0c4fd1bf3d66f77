package app.render;

/**
 * A spot effect attached to an actor slot: which effect, the height it is drawn at, the cycle it
 * starts, and its animation frame (-1 until it has started).
 */
public final class ActorEffect extends LinkNode {
	public int id;
	public int height;
	public int startCycle;
	public int frame;
	public int frameCycle;
}
