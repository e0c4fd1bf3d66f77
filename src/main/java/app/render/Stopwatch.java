/*
 * Tracks timing values and counters and writes them out as seven 16-bit values through writeStats.
 */
package app.render;

public final class Stopwatch {

    public static GameShell sharedComponent;

    public boolean running;

    public long totalTime;

    public long minTime;

    public int frames;

    public int skips;

    public long startTime;

    public long stopTime;

    public final void start() {
        startTime = ObjectDef2.monotonicMillis();
    }

    public final void stop() {
        // A stopTime of -1 marks that no mark is pending, so totalTime is updated once per mark
        // and the mark is then cleared.
        if (-1L != stopTime) {
            totalTime = ObjectDef2.monotonicMillis() - stopTime;
            stopTime = -1L;
        }
        skips++;
        running = true;
    }

    public final void pause() {
        running = false;
    }

    public final void finish() {
        stop();
    }

    public final void writeStats(BitReader out) {
        // Times are divided by ten and clamped to 0..65535, e.g. 1,234,567 becomes 123,456 and is
        // clamped to 65535.
        long tenth = minTime / 10L;
        if (tenth < 0L) {
            tenth = 0L;
        } else if (tenth > 65535L) {
            tenth = 65535L;
        }
        out.writeShortOrderA((int) tenth);
        tenth = totalTime / 10L;
        if (tenth < 0L) {
            tenth = 0L;
        } else if (tenth > 65535L) {
            tenth = 65535L;
        }
        out.writeShortOrderA((int) tenth);
        // Zero values fill the third, fifth and seventh slots.
        out.writeShortOrderA(0);
        out.writeShortOrderA(frames);
        out.writeShortOrderA(0);
        out.writeShortOrderA(skips);
        out.writeShortOrderA(0);
    }
}
