package app.render;

/**
 * A node that sits in a hash bucket through LinkNode's links and, at the same time, in a usage
 * queue through its own queue links. unlink() leaves the bucket, detach() leaves the queue.
 */
public class LinkedNode extends LinkNode {
    public LinkedNode queueNext;
    public LinkedNode queuePrevious;

    /** A node with no queuePrevious is in no queue and is left alone. */
    public final void detach() {
        if (this.queuePrevious != null) {
            this.queuePrevious.queueNext = this.queueNext;
            this.queueNext.queuePrevious = this.queuePrevious;
            this.queueNext = null;
            this.queuePrevious = null;
        }
    }
}
