package timing;

/**
 * Next slot of GameShell.cycleTimestamps, the ring of game-tick times (indexed with & 31).
 */
public final class CycleCounter {
   public static int index;
}
