/*
 * Keeps up to capacity nodes in a packed array in insertion order. One map goes from each primary
 * key to its node, and another from each secondary key to the one node that last claimed it.
 * addNode and removeNode keep the array and both maps in step, unlink clears only map entries, and
 * sort reorders the array. The constructor calls newNodeArray before any subclass field is set.
 */
package app.render;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public abstract class NodeTable {

    public final int capacity;
    public int size = 0;
    public final SortableNode[] nodes;
    public final HashMap byKey;
    public final HashMap byNormalized;
    public Comparator comparator = null;

    public NodeTable(int capacity) {
        this.capacity = capacity;
        this.nodes = newNodeArray(capacity);
        this.byKey = new HashMap(capacity / 8);
        this.byNormalized = new HashMap(capacity / 8);
    }

    public abstract SortableNode newNode();

    public abstract SortableNode[] newNodeArray(int n);

    public static SpriteCache loadDefinition(int id) {
        NodeCache c = SpriteCache.pool;
        SpriteCache cached = (SpriteCache) c.get(id);
        if (cached != null) {
            return cached;
        }
        // On a pool miss, entry (34, id) is decoded, where opcode 249 fills config and 0 ends the
        // record. The definition is pooled even when the file is absent, so a missing id yields an
        // empty cached definition.
        byte[] data = SpriteCache.spriteArchive.getFileDecoded(34, id, null);
        SpriteCache def = new SpriteCache();
        if (data != null) {
            PacketBuffer buf = new PacketBuffer(data);
            int op;
            while ((op = buf.readUnsignedByte()) != 0) {
                if (op == 249) {
                    def.config = Component.readConfig(buf, def.config);
                }
            }
        }
        SpriteCache.pool.put(def, id);
        return def;
    }

    /**
     * Only the first comparator is set directly. Later ones are appended only when the current one
     * is an ItemSorter, and are otherwise ignored.
     */
    public final void setComparator(Comparator newC) {
        Comparator current = comparator;
        if (current == null) {
            comparator = newC;
        } else if (current instanceof ItemSorter) {
            ((ItemSorter) current).append(newC);
        }
    }

    public final void clear() {
        size = 0;
        // Nulling every slot drops references to nodes that are no longer counted.
        Arrays.fill(nodes, null);
        byKey.clear();
        byNormalized.clear();
    }

    public final SortableNode get(CacheKey key) {
        if (!key.isValid()) {
            return null;
        }
        // Only primary keys are looked up here, while contains also checks secondary keys.
        return (SortableNode) byKey.get(key);
    }

    public final boolean contains(CacheKey key) {
        if (!key.isValid()) {
            return false;
        }
        return byKey.containsKey(key) || byNormalized.containsKey(key);
    }

    public final void removeNode(SortableNode sn) {
        int found = -1;
        for (int i = 0; i < size; i++) {
            if (nodes[i] == sn) {
                found = i;
                break;
            }
        }
        // A node not in the array is ignored, and its map entries stay as they are.
        if (found != -1) {
            size--;
            if (found < size) {
                // Later nodes shift down one to keep the array packed: removing index 1 of 4 moves
                // indices 2 and 3 to 1 and 2.
                System.arraycopy(nodes, found + 1, nodes, found, size - found);
            }
            unlink(sn);
        }
    }

    public final SortableNode addNode(CacheKey key, CacheKey secondary) {
        // A duplicate valid primary key throws, while an invalid key is never seen as a duplicate.
        // size must be below capacity or the array store fails.
        if (get(key) != null) {
            throw new IllegalStateException();
        }
        SortableNode sn = newNode();
        sn.key = key;
        sn.secondaryKey = secondary;
        nodes[size++] = sn;
        byKey.put(key, sn);
        CacheKey sk = sn.secondaryKey;
        if (sk != null) {
            // When another node held this secondary key, it loses the key, so each mapped
            // secondary key points at a node that points back to it.
            SortableNode prev = (SortableNode) byNormalized.put(sk, sn);
            if (prev != null && prev != sn) {
                prev.secondaryKey = null;
            }
        }
        return sn;
    }

    public final SortableNode getNode(int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return nodes[index];
    }

    /**
     * One whose primary key is already gone throws.
     */
    public final void unlink(SortableNode sn) {
        if (byKey.remove(sn.key) != null) {
            CacheKey secondarySk = sn.secondaryKey;
            if (secondarySk != null) {
                byNormalized.remove(secondarySk);
            }
        } else {
            throw new IllegalStateException();
        }
    }

    public final void sort() {
        Comparator cmp = comparator;
        if (cmp == null) {
            // Without a comparator, the nodes' own compareTo sets the order.
            Arrays.sort(nodes, 0, size);
        } else {
            Arrays.sort(nodes, 0, size, cmp);
        }
    }
}
