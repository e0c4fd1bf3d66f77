/*
 * A node of a doubly linked list that carries a long key.
 */
package app.render;

public class LinkNode {
	public long key;
	public LinkNode next;
	public LinkNode previous;

	/**
	 * Does nothing when previous is null; otherwise next must be set too, and both links are
	 * cleared after splicing.
	 */
	public final void unlink() {
		if (this.previous != null) {
			this.previous.next = this.next;
			this.next.previous = this.previous;
			this.next = null;
			this.previous = null;
		}
	}
}
