package app.render;

import java.util.HashMap;

/**
 * Circular queue of LinkedNodes around a sentinel, linked through the queue links, so a node can
 * stay in a hash table at the same time. Adding a node that is already queued moves it to the
 * end, which keeps the queue in order of last use. A list built for a var registry holds the
 * registry and its stored values instead.
 */
public final class NodeList {
    public final LinkedNode sentinel = new LinkedNode();
    public LinkedNode cursor;

    public VarTypeRegistry registry;
    public HashMap values;

    public NodeList() {
        this.sentinel.queueNext = this.sentinel;
        this.sentinel.queuePrevious = this.sentinel;
    }

    public NodeList(VarTypeRegistry registry) {
        this();
        this.registry = registry;
    }

    public final void addLast(LinkedNode node) {
        if (node.queuePrevious != null) {
            node.detach();
        }

        node.queuePrevious = this.sentinel.queuePrevious;
        node.queueNext = this.sentinel;
        node.queuePrevious.queueNext = node;
        node.queueNext.queuePrevious = node;
    }

    /** Detaches every node, leaving the queue empty. */
    public final void clear() {
        while (this.sentinel.queueNext != this.sentinel) {
            this.sentinel.queueNext.detach();
        }
    }

    /** Starts a walk from the oldest node; null when the queue is empty. */
    public final LinkedNode first() {
        this.cursor = this.sentinel.queueNext;
        return this.next();
    }

    /** The cursor is moved on first, so the node returned may be detached during the walk. */
    public final LinkedNode next() {
        LinkedNode node = this.cursor;
        if (node == null || node == this.sentinel) {
            this.cursor = null;
            return null;
        }

        this.cursor = node.queueNext;
        return node;
    }
}
