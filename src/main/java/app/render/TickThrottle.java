/*
 * Paces a loop. Each waitForTicks call compares the current time with the stamp from ten calls
 * earlier, turns the gap into cycleDelay clamped to 25..256, and passes cycleStep to
 * TimedTask.sleepAccurately. It returns how many times remainder reached 256.
 */
package app.render;

public final class TickThrottle extends CacheFiles {
    public long[] timestamps;
    public int cycleDelay;
    public int remainder;
    public long lastTime;
    public int cycleStep;
    public int sampleIndex;

    @Override
    public final int waitForTicks(int minStep) {
        int previousDelay = this.cycleDelay;
        int previousStep = this.cycleStep;
        this.cycleDelay = 300;
        this.cycleStep = 1;
        this.lastTime = ObjectDef2.monotonicMillis();
        long now = this.lastTime;
        int index = this.sampleIndex;
        long previous = this.timestamps[index];
        if (previous == 0L) {
            this.cycleDelay = previousDelay;
            this.cycleStep = previousStep;
        } else {
            if (now > previous) {
                // Ten calls taking 1000 ms give 51200 / 1000 = 51.
                this.cycleDelay = (int) (51200 / (now - previous));
            }
        }
        if (this.cycleDelay < 25) {
            this.cycleDelay = 25;
        }
        if (this.cycleDelay > 256) {
            this.cycleDelay = 256;
            // Ten calls in 100 ms give 512, capped at 256, with step 20 - 100 / 10 = 10; the
            // stored stamps then shift forward by that step.
            this.cycleStep = (int) (20L - (now - previous) / 10L);
        }
        if (this.cycleStep > 20) {
            this.cycleStep = 20;
        }
        this.timestamps[index] = now;
        int nextIndex = index + 1;
        this.sampleIndex = nextIndex % 10;
        if (this.cycleStep > 1) {
            for (int i = 0; i < 10; i++) {
                long stamp = this.timestamps[i];
                if (0L != stamp) {
                    this.timestamps[i] = stamp + ((long) this.cycleStep);
                }
            }
        }
        if (this.cycleStep < minStep) {
            this.cycleStep = minStep;
        }
        TimedTask.sleepAccurately(this.cycleStep);
        int ticks = 0;
        // With remainder 0 and delay 51, the loop runs six times up to 306, so it returns 6 ticks
        // and leaves remainder 306 & 255 = 50.
        while (this.remainder < 256) {
            ticks = ticks - -1;
            this.remainder = this.remainder + this.cycleDelay;
        }
        this.remainder &= 255;
        return ticks;
    }

    @Override
    public final void reset() {
        for (int i = 0; i < 10; i++) {
            this.timestamps[i] = 0L;
        }
    }
}
