/*
 * A circular doubly linked list of LinkNode objects built around a sentinel that links to itself
 * when the list is empty, exposed through Collection. addLast and add append nodes before the
 * sentinel; pollFirst and clear unlink them. removeFirst followed by nextNode walks the list
 * through the current field without unlinking anything. size and both toArray forms find the count
 * by walking the ring. addAll, contains, containsAll, remove, removeAll and retainAll throw
 * RuntimeException.
 */
package app.render;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public final class NodeList2 implements Iterable, Collection {
    public final LinkNode sentinel;
    public LinkNode current;

    @Override
    public final Object[] toArray() {
        LinkNode node = this.sentinel.next;
        int count = 0;

        while (true) {
            LinkNode head = this.sentinel;
            LinkNode cursor;
            if (node == head) {
                LinkNode[] nodes = new LinkNode[count];
                head = this.sentinel;
                cursor = head.next;

                int i;
                for (i = 0; cursor != this.sentinel; ++i) {
                    nodes[i] = cursor;
                    cursor = cursor.next;
                }

                return nodes;
            }

            node = node.next;
            ++count;
        }
    }

    @Override
    public final Object[] toArray(Object[] array) {
        int size = this.size();
        // A too-small array is replaced with a new one of the same component type. When the given
        // array is larger, slots after the last node are left as they were.
        if (array.length < size) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        }

        LinkNode node = this.sentinel.next;

        int i;
        for (i = 0; node != this.sentinel; ++i) {
            array[i] = node;
            node = node.next;
        }

        return array;
    }

    public final void addLast(LinkNode node) {
        // A node that already has a previous link is unlinked first, so it never sits in two rings
        // at once.
        if (node.previous != null) {
            node.unlink();
        }

        // Splicing in just before the sentinel puts the node at the tail.
        node.previous = this.sentinel.previous;
        node.next = this.sentinel;
        node.previous.next = node;
        node.next.previous = node;
    }

    @Override
    public final boolean add(Object node) {
        this.addLast((LinkNode)node);
        return true;
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new RuntimeException();
    }

    /**
     * Returns the first node without unlinking it and sets current to the node after it, so
     * nextNode can continue the walk. On an empty list it clears current and returns null.
     */
    public final LinkNode removeFirst() {
        LinkNode node = this.sentinel.next;
        if (node == this.sentinel) {
            this.current = null;
            return null;
        } else {
            this.current = node.next;
            return node;
        }
    }

    /**
     * Unlinks and returns the first node, or null on an empty list.
     */
    public final LinkNode pollFirst() {
        LinkNode node = this.sentinel.next;
        if (node == this.sentinel) {
            return null;
        }

        node.unlink();
        return node;
    }

    /**
     * Returns current and steps forward, and returns null once the walk reaches the sentinel. Call
     * removeFirst first so that current is set.
     */
    public final LinkNode nextNode() {
        LinkNode node = this.current;
        if (node == this.sentinel) {
            this.current = null;
            return null;
        } else {
            this.current = node.next;
            return node;
        }
    }

    @Override
    public final void clear() {
        // Unlinks the first node until the sentinel points to itself, which depends on unlink
        // rewiring sentinel.next.
        while (true) {
            LinkNode node = this.sentinel.next;
            if (node == this.sentinel) {
                return;
            }

            node.unlink();
        }
    }

    @Override
    public final boolean contains(Object object) {
        throw new RuntimeException();
    }

    @Override
    public final boolean containsAll(Collection collection) {
        throw new RuntimeException();
    }

    @Override
    public final boolean isEmpty() {
        return this.sentinel.next == this.sentinel;
    }

    @Override
    public final Iterator iterator() {
        NodeIterator iterator = new NodeIterator(1);
        iterator.last = null;
        iterator.list = this;
        // The iteration starts at the first real node, or at the sentinel when the list is empty.
        iterator.next = this.sentinel.next;
        iterator.last = null;
        return iterator;
    }

    @Override
    public final boolean remove(Object object) {
        throw new RuntimeException();
    }

    @Override
    public final boolean removeAll(Collection collection) {
        throw new RuntimeException();
    }

    @Override
    public final boolean retainAll(Collection collection) {
        throw new RuntimeException();
    }

    @Override
    public final int size() {
        LinkNode node = this.sentinel.next;
        int count = 0;

        for (LinkNode head = this.sentinel; node != head; node = node.next) {
            ++count;
        }

        return count;
    }

    public NodeList2() {
        // A sentinel that links to itself in both directions is the empty state that isEmpty
        // checks for.
        this.sentinel = new LinkNode();
        this.sentinel.next = this.sentinel;
        this.sentinel.previous = this.sentinel;
    }
}
