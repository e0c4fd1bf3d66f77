/*
 * Abstract base for named tasks: subclasses must supply getKind, while getDescription and getIndex
 * default to null and -1. The static sleepAccurately pauses the calling thread.
 */
package app.render;

public abstract class TimedTask {
    public final String name;

    public TimedTask(String name) {
        this.name = name;
    }

    // Multiples of ten are slept in two parts: all but the last millisecond, then one more.
    public static final void sleepAccurately(long millis) {
        // Zero or negative durations return at once; an interrupt ends only the current sleep and
        // is not rethrown.
        if (millis > 0L) {
            if (0L == millis % 10L) {
                try {
                    Thread.sleep(millis - 1L);
                } catch (InterruptedException e) {
                }

                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                }
            } else {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                }
            }
        }

    }

    public String getDescription() {
        return null;
    }

    public abstract int getKind();

    public int getIndex() {
        return -1;
    }
}
