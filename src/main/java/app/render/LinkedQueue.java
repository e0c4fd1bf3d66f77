/*
 * Keeps a circular doubly linked list of LinkNode objects around a sentinel, and the list is empty
 * when the sentinel points to itself. Nodes are added at either end and taken from the front. To
 * walk the list, call previousNode, which returns the first node and sets cursor to the one after
 * it; each nextNode call then returns cursor and advances it until the sentinel is reached.
 */
package app.render;

public final class LinkedQueue {

    public final LinkNode sentinel = new LinkNode();
    public LinkNode cursor;

    public LinkedQueue() {
        // With both links pointing back to the sentinel, inserts never need null checks.
        this.sentinel.next = this.sentinel;
        this.sentinel.previous = this.sentinel;
    }

    public final void clear() {
        while (true) {
            LinkNode node = this.sentinel.next;
            // Unlinking the first node again and again empties the list, and cursor is cleared so
            // that no walk continues into removed nodes.
            if (node == this.sentinel) {
                this.cursor = null;
                break;
            }

            node.unlink();
        }

    }

    public final LinkNode pollFirst() {
        LinkNode linkNode = this.sentinel.next;
        if (linkNode == this.sentinel) {
            return null;
        } else {
            linkNode.unlink();
            return linkNode;
        }
    }

    public final void addLast(LinkNode node) {
        // A node that is already linked is unlinked first, so it is never in two lists at once.
        if (node.previous != null) {
            node.unlink();
        }

        node.previous = this.sentinel.previous;
        node.next = this.sentinel;
        node.previous.next = node;
        node.next.previous = node;
    }

    public final LinkNode nextNode() {
        LinkNode linkNode = this.cursor;
        if (linkNode == this.sentinel) {
            this.cursor = null;
            return null;
        } else {
            this.cursor = linkNode.next;
            return linkNode;
        }
    }

    public final void addFirst(LinkNode node) {
        if (node.previous != null) {
            node.unlink();
        }

        node.previous = this.sentinel;
        node.next = this.sentinel.next;
        node.previous.next = node;
        node.next.previous = node;
    }

    /** Returns the first node without removing it and moves the cursor to the node after it. */
    public final LinkNode previousNode() {
        LinkNode linkNode = this.sentinel.next;
        if (linkNode == this.sentinel) {
            this.cursor = null;
            return null;
        } else {
            this.cursor = linkNode.next;
            return linkNode;
        }
    }

}
