/*
 * Walks every node of a NodeHashTable one bucket at a time. Each bucket is a sentinel node at the
 * head of a circular list, and an empty bucket points to itself. index stays one past the bucket
 * being walked and nextNode holds the next candidate. Meeting that bucket's sentinel means the
 * walk moves on to the next bucket.
 */
package app.render;

import java.util.Iterator;

public final class LinkedNodeIterator implements Iterator {
	public LinkNode lastReturned;
	public final NodeHashTable list;
	public LinkNode nextNode;
	public int index;

	public LinkedNodeIterator(final NodeHashTable list) {
		this.lastReturned = null;
		this.list = list;
		this.nextNode = list.buckets[0].next;
		this.index = 1;
		this.lastReturned = null;
	}

	@Override
	public final boolean hasNext() {
		if (this.list.buckets[this.index - 1] != this.nextNode) {
			return true;
		} else {
			while (this.index < this.list.capacity) {
				final LinkNode bucket = this.list.buckets[this.index++];

				if (bucket.next != bucket) {
					this.nextNode = bucket.next;
					return true;
				}
				// Parking nextNode on the empty bucket's sentinel keeps the end test above true on
				// the next call.
				this.nextNode = bucket;
			}

			return false;
		}
	}

	@Override
	public final Object next() {
		LinkNode bucket = this.list.buckets[this.index - 1];

		LinkNode node;
		if (bucket != this.nextNode) {
			node = this.nextNode;
			// The successor is saved before the node is returned, so removing that node does not
			// lose the position.
			this.nextNode = node.next;
			this.lastReturned = node;
			return node;
		} else {
			while (this.index < this.list.capacity) {
				bucket = this.list.buckets[this.index++];
				node = bucket.next;

				if (node != bucket) {
					this.nextNode = node.next;
					this.lastReturned = node;
					return node;
				}
			}

			// Returns null rather than throwing once every bucket has been walked.
			return null;
		}
	}

	@Override
	public final void remove() {
		// Must follow a next call that returned a node; a second remove in a row finds
		// lastReturned null.
		this.lastReturned.unlink();
		this.lastReturned = null;
	}
}
