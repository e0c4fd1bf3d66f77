/*
 * Pairs a payload object with a mutable hit count, plus a shared static instance counter.
 */
package app.render;

public final class ObjectSlot {

	public final Object payload;
	public int hits;
	public static int instanceCount;

	public ObjectSlot(Object payload, int hits) {
		this.payload = payload;
		this.hits = hits;
	}

}
