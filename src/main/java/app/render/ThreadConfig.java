package app.render;

/**
 * How many background tasks a batch of work is split into: one per processor.
 */
public final class ThreadConfig {
	public static int workerCount = Math.max(1, Runtime.getRuntime().availableProcessors());
}
