/*
 * Paces a loop to 20 ms ticks: waitForTicks sleeps at least ms milliseconds or until the scheduled
 * tick, then returns how many ticks elapsed, from 1 to 10, and reset schedules from now.
 */
package app.render;

public final class FrameLimiter extends CacheFiles {
	public long nextFrameTime;

	@Override
	public int waitForTicks(int ms) {
		long minDelay = ms * 1000000L;
		long remaining = nextFrameTime - System.nanoTime();
		if (remaining < minDelay) remaining = minDelay;
		TimedTask.sleepAccurately(remaining / 1000000L);
		long now = System.nanoTime();
		int limitIter = 0;
		// Frames are scheduled 20 ms apart, at most 10 per call.
		while (limitIter < 10 && (limitIter < 1 || nextFrameTime < now)) {
			++limitIter;
			nextFrameTime += 20 * 1000000L;
		}
		// If the schedule is more than ten ticks behind, the backlog is dropped rather than
		// replayed.
		if (nextFrameTime < now) nextFrameTime = now;
		return limitIter;
	}

	@Override
	public void reset() {
		nextFrameTime = System.nanoTime();
	}
}
