/*
 * Fixed-size hash table of intrusive LinkNodes: each bucket is a circular doubly linked list
 * behind a self-linked sentinel, and a key picks its bucket by masking with capacity - 1. findNode
 * keeps its place in cursor and pollNode in index and lastNode, state shared by every caller of
 * the table.
 */
package app.render;

import java.util.Iterator;

public final class NodeHashTable implements Iterable {

    public final LinkNode[] buckets;
    public int index;
    public LinkNode lastNode;
    public LinkNode cursor;
    public final int capacity;

    /**
     * Walks nodes bucket by bucket without removing them: lastNode is the next node in bucket
     * index - 1, and once it reaches that bucket's sentinel the loop skips empty buckets; returns
     * null when index reaches capacity.
     */
    public final LinkNode pollNode() {
        if (this.index > 0 && this.buckets[this.index - 1] != this.lastNode) {
            LinkNode node = this.lastNode;
            this.lastNode = this.lastNode.next;
            return node;
        } else {
            LinkNode first;
            do {
                if (this.index >= this.capacity) {
                    return null;
                }

                first = this.buckets[this.index++].next;
            } while (first == this.buckets[this.index - 1]);

            this.lastNode = first.next;
            return first;
        }
    }

    public final LinkNode findNode(long key) {
        // With capacity 16, key 37 lands in bucket 5; the mask equals a modulo only for
        // power-of-two capacities.
        final int bucket = (int) (this.capacity - 1 & key);
        final LinkNode head = this.buckets[bucket];

        for (this.cursor = head.next; this.cursor != head; this.cursor = this.cursor.next) {
            if (this.cursor.key == key) {
                LinkNode node = this.cursor;
                this.cursor = this.cursor.next;
                return node;
            }
        }

        this.cursor = null;
        return null;
    }

    /**
     * The node is unlinked from any list first, then appended before the sentinel, so a repeated
     * key adds a second node and findNode returns the older one.
     */
    public final void addNode(LinkNode node, long key) {
        if (node.previous != null) {
            node.unlink();
        }

        final int bucket = (int) (this.capacity - 1 & key);
        final LinkNode head = this.buckets[bucket];
        node.previous = head.previous;
        node.next = head;
        node.previous.next = node;
        node.next.previous = node;
        node.key = key;
    }

    public final void clear() {
        for (int i = 0; i < this.capacity; ++i) {
            final LinkNode head = this.buckets[i];

            while (head.next != head) {
                head.next.unlink();
            }
        }

        this.cursor = null;
        this.lastNode = null;
    }

    @Override
    public final Iterator iterator() {
        return new LinkedNodeIterator(this);
    }

    public NodeHashTable(int capacity) {
        this.capacity = capacity;
        this.buckets = new LinkNode[capacity];

        for (int i = 0; i < capacity; ++i) {
            // each bucket head is a self-linked sentinel
            final LinkNode head = this.buckets[i] = new LinkNode();
            head.next = head;
            head.previous = head;
        }

        this.index = 0;
    }
}
