package app.render;

/**
 * One outgoing game packet: its type and the buffer its body is written into. It waits in the
 * packet writer's queue through its node links. Packets come from a pool so the 5000-byte buffers
 * are reused. An actor's model override is also built as one.
 */
public final class Envelope extends LinkNode {

    public static Envelope[] pool = new Envelope[300];
    public static int poolSize;

    public ComponentType handler;
    public BitReader buffer;

    // Model override read from an actor update: the override's number, then its lists.
    public long skipCount;
    public int[] delay;
    public short[] targetFrameIndex;
    public short[] targetTopupIndex;
    public boolean noInterpolation;

    public Envelope() {
    }

    public Envelope(long skipCount, int[] delay, short[] targetFrameIndex, short[] targetTopupIndex, boolean noInterpolation) {
        this.skipCount = skipCount;
        this.delay = delay;
        this.targetFrameIndex = targetFrameIndex;
        this.targetTopupIndex = targetTopupIndex;
        this.noInterpolation = noInterpolation;
    }
}
