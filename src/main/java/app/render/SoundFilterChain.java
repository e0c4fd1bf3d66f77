/*
 * Mixes a set of child audio nodes held in pendingNodes into an int sample buffer (fill) or moves
 * them forward without output (advance). While sampleLimit is negative, every request passes
 * straight through to all children. Otherwise sampleOffset counts samples taken toward the limit.
 * firstChild and nextSibling walk the same queue for outside traversal. Adding, removing and
 * clearing nodes are synchronized with fill and advance, so the set does not change mid-mix.
 */
package app.render;

public final class SoundFilterChain extends CacheNode {
    /**
     * pendingNodes is the queue iterated for mixing; activeNodes is only tested and cleared here.
     */
    public final LinkedQueue pendingNodes = new LinkedQueue();
    public final LinkedQueue activeNodes = new LinkedQueue();
    public int sampleOffset = 0;
    /**
     * -1 turns the limit off.
     */
    public int sampleLimit = -1;

    @Override
    public final synchronized void fill(int[] samples, int offset, int count) {
        if (sampleLimit < 0) {
            mixAll(offset, count, samples);
            return;
        }
        // Below the limit the whole request counts: offset 100, limit 300 and count 150 give 250,
        // so all 150 samples are mixed.
        if (sampleOffset + count < sampleLimit) {
            sampleOffset += count;
            mixAll(offset, count, samples);
            return;
        }
        // At or past the limit only the samples left before it are mixed: offset 250, limit 300
        // and count 100 mix 50.
        int remaining = sampleLimit - sampleOffset;
        mixAll(offset, remaining, samples);
        sampleOffset += remaining;
        if (sampleOffset > 0) {
            if (activeNodes.previousNode() != null) {
                throw new ClassCastException();
            }
            sampleLimit -= sampleOffset;
            sampleOffset = 0;
        }
        if (activeNodes.previousNode() == null) {
            throw null;
        }
        throw new ClassCastException();
    }

    /**
     * Same accounting as fill, but children are skipped forward instead of mixed.
     */
    @Override
    public final synchronized void advance(int count) {
        if (sampleLimit < 0) {
            skipAll(count);
            return;
        }
        if (sampleOffset + count < sampleLimit) {
            sampleOffset += count;
            skipAll(count);
            return;
        }
        int remaining = sampleLimit - sampleOffset;
        skipAll(remaining);
        sampleOffset += remaining;
        if (sampleOffset > 0) {
            if (activeNodes.previousNode() != null) {
                throw new ClassCastException();
            }
            sampleLimit -= sampleOffset;
            sampleOffset = 0;
        }
        if (activeNodes.previousNode() == null) {
            throw null;
        }
        throw new ClassCastException();
    }

    @Override
    public final CacheNode firstChild() {
        // Uses the queue's previousNode/nextNode walk, the same one mixAll and skipAll use.
        return (CacheNode) pendingNodes.previousNode();
    }

    @Override
    public final int getCost() {
        return 0;
    }

    @Override
    public final CacheNode nextSibling() {
        return (CacheNode) pendingNodes.nextNode();
    }

    public final synchronized void addNode(CacheNode node) {
        // New nodes go to the front, so they are visited first.
        pendingNodes.addFirst(node);
    }

    public final synchronized void removeNode(CacheNode node) {
        node.unlink();
    }

    // The reset drops every stream the old mixer still plays before a new mixer is made.
    public final synchronized void shutdown() {
        pendingNodes.clear();
        activeNodes.clear();
    }

    public final void skipAll(int count) {
        CacheNode node = (CacheNode) pendingNodes.previousNode();
        while (node != null) {
            node.advance(count);
            node = (CacheNode) pendingNodes.nextNode();
        }
    }

    public final void mixAll(int offset, int count, int[] samples) {
        CacheNode node = (CacheNode) pendingNodes.previousNode();
        while (node != null) {
            // Nodes whose linked flag is false are advanced instead of filled, so they keep their
            // position without adding sound.
            if (node.linked) {
                node.fill(samples, offset, count);
            } else {
                node.advance(count);
            }
            node = (CacheNode) pendingNodes.nextNode();
        }
    }
}
