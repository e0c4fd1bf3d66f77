package app.render;

import android.view.View;

import java.util.Iterator;
import java.util.List;

/**
 * Keyed node storage with two layouts chosen by the constructor mode.
 *
 * Mode 1 is a hash table of {@link LinkNode} buckets that can also be
 * iterated. Any other mode is a bounded LRU cache of {@link LinkedNode}
 * entries: a {@link NodeHashTable} finds entries by key and a
 * {@link NodeList} keeps them in order of use.
 */
public final class NodeCache {

    /**
     * Bucket sentinels (mode 1) or a marker entry that eviction skips over
     * (LRU mode).
     */
    public Object ring;

    /**
     * Iteration cursor (mode 1) or the usage-ordered entry list (LRU mode).
     */
    public Object nodes;

    /**
     * Number of buckets (mode 1) or the maximum number of entries (LRU mode).
     */
    public int capacity;

    /**
     * Next bucket to iterate (mode 1) or the number of free entry slots
     * (LRU mode); also the start offset used by {@link #updateTranslation}.
     */
    public int available;

    /**
     * Search cursor (mode 1), the key table (LRU mode) or the view moved by
     * {@link #updateTranslation}.
     */
    public Object map;

    /**
     * @param capacity number of buckets in mode 1, otherwise the maximum number
     *                 of cached entries (the key table size is the largest power
     *                 of two whose double is not below it)
     * @param mode     1 for the bucket table, anything else for the LRU cache
     */
    public NodeCache(int capacity, int mode) {

        switch (mode) {
            default:
            case 0:
                this.ring = new LinkedNode();
                this.nodes = new NodeList();
                this.capacity = capacity;
                this.available = capacity;
                int tableSize;
                // Smallest power of two whose double reaches capacity, e.g. capacity 100 gives 64
                // and capacity 1 or 0 gives 1.
                for (tableSize = 1; 2 * tableSize < capacity; tableSize *= 2);
                this.map = new NodeHashTable(tableSize);
                return;
            case 1:
                this.available = 0;
                this.capacity = capacity;
                this.ring = new LinkNode[capacity];
                for (int i = 0; i < capacity; ++i) {
                    LinkNode sentinel = ((LinkNode[]) this.ring)[i] = new LinkNode();
                    sentinel.next = sentinel;
                    sentinel.previous = sentinel;
                }
        }
    }

    public NodeCache() {}

    /**
     * Drops every cached entry and frees all slots.
     */
    public void clear() {
        while (true) {
            // Repeats until the head sentinel links to itself, unlinking the oldest entry each
            // pass.
            LinkedNode head = (LinkedNode) ((NodeList) this.nodes).sentinel;
            LinkedNode first = head.queueNext;
            if (head == first) {
                ((NodeHashTable) this.map).clear();
                // A fresh marker replaces the old one, so an entry left over from before the clear
                // is never treated as the marker.
                this.ring = new LinkedNode();
                this.available = this.capacity;
                return;
            }

            first.detach();
        }
    }

    /**
     * Finds the LinkNode whose key matches {@code key}, or {@code null}.
     */
    public LinkNode findNode(long key) {
        // Masking needs a power-of-two capacity to reach every bucket, e.g. capacity 32 and key 70
        // give bucket 6.
        LinkNode sentinel = ((LinkNode[]) this.ring)[(int) (key & (long) (this.capacity - 1))];
        LinkNode node = sentinel.next;
        // The field doubles as the search cursor; after a hit it is left on the node following the
        // match.
        for (this.map = node; sentinel != (LinkNode) this.map; this.map = ((LinkNode) this.map).next) {
            if (((LinkNode) this.map).key == key) {
                node = (LinkNode) this.map;
                this.map = ((LinkNode) this.map).next;
                return node;
            }
        }

        this.map = null;
        return null;
    }

    /**
     * Looks up a cached entry by key and marks it as most recently used.
     */
    public LinkedNode get(long key) {
        // The bucket table (mode 1) finds its entries in place, with no use order to keep.
        if (this.ring instanceof LinkNode[]) {
            return (LinkedNode) this.findNode(key);
        }
        LinkedNode entry = (LinkedNode) ((NodeHashTable) this.map).findNode(key);
        // Adding the entry again records this lookup as its latest use.
        if (entry != null) {
            ((NodeList) this.nodes).addLast(entry);
        }

        return entry;
    }

    /**
     * Stores {@code entry} under key {@code key}. If no slot is free, the
     * least-recently-used entry is evicted, and one more if that was the
     * marker entry.
     */
    public void put(LinkedNode entry, long key) {
        if (this.ring instanceof LinkNode[]) {
            this.insert(entry, key);
            return;
        }
        // A full cache evicts first, so the number of entries never exceeds capacity.
        if (this.available == 0) {
            LinkedNode head = (LinkedNode) ((NodeList) this.nodes).sentinel;
            LinkedNode oldest = head.queueNext;
            if (head == oldest) {
                oldest = null;
            } else {
                oldest.unlink();
            }

            oldest.detach();
            oldest.unlink();
            // Evicting the marker frees no real entry, so the next oldest is evicted too.
            if (oldest == (LinkedNode) this.ring) {
                head = (LinkedNode) ((NodeList) this.nodes).sentinel;
                oldest = head.queueNext;
                if (oldest != head) {
                    oldest.unlink();
                } else {
                    oldest = null;
                }

                oldest.detach();
                oldest.unlink();
            }
        } else {
            // Counts down from capacity; it reaches 0 only after that many puts since the last
            // clear.
            --this.available;
        }

        ((NodeHashTable) this.map).addNode(entry, key);
        ((NodeList) this.nodes).addLast(entry);
    }

    /**
     * Links {@code node} into the bucket for {@code key}, detaching it first
     * if it is already linked.
     */
    public void insert(LinkNode node, long key) {
        // A linked node is detached first so it never sits in two buckets at once.
        if (node.previous != null) {
            node.unlink();
        }

        LinkNode sentinel = ((LinkNode[]) this.ring)[(int) (key & (long) (this.capacity - 1))];
        // The node goes in just before the sentinel, at the tail of the circular bucket.
        node.previous = sentinel.previous;
        node.next = sentinel;
        node.previous.next = node;
        node.next.previous = node;
        node.key = key;
    }

    /**
     * Restarts iteration at the first bucket and returns the first node.
     */
    public LinkNode rewind() {
        // During iteration the field holds the 1-based number of the current bucket; 0 means
        // before the first.
        this.available = 0;
        return this.next();
    }

    /**
     * Returns the next LinkNode across all buckets, or {@code null} when exhausted.
     */
    public LinkNode next() {
        LinkNode node;
        // While the cursor has not come back around to the current bucket's sentinel, hand out the
        // cursor and advance it.
        if (this.available > 0 && ((LinkNode[]) this.ring)[this.available - 1] != (LinkNode) this.nodes) {
            node = (LinkNode) this.nodes;
            this.nodes = ((LinkNode) this.nodes).next;
            return node;
        } else {
            // Empty buckets, whose sentinel links to itself, are skipped.
            do {
                if (this.available >= this.capacity) {
                    return null;
                }

                ++this.available;
                node = ((LinkNode[]) this.ring)[this.available - 1].next;
            } while (node == ((LinkNode[]) this.ring)[this.available - 1]);

            // The cursor already points past the returned node, so unlinking that node does not
            // disturb iteration.
            this.nodes = node.next;
            return node;
        }
    }

    /**
     * Moves the view vertically while a running entry with flag 8 progresses.
     */
    public void updateTranslation(Transitions.Animation2 animation, List properties) {
        Iterator iterator = properties.iterator();

        while (iterator.hasNext()) {
            Transitions.Property property = (Transitions.Property) iterator.next();
            // Only the first property with bit 8 set is applied; later ones are ignored.
            if ((property.binding.getFlags() & 8) != 0) {
                // The start-offset field is passed as the interpolation's first argument.
                float translation = Easing.Interpolator.interpolate(this.available, property.binding.getValue(), 0);
                ((View) this.map).setTranslationY(translation);
                break;
            }
        }

    }
}
