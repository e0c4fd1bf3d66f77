package app.render;

import java.util.concurrent.Callable;

/**
 * Runs one worker's share [start, end) of the curve bindings of a skeletal animation.
 */
public final class CurveBindTask implements Callable {
	public final int start;
	public final int end;
	public final TaskCallable[] bindings;

	public CurveBindTask(int start, int end, TaskCallable[] bindings) {
		this.start = start;
		this.end = end;
		this.bindings = bindings;
	}

	@Override
	public final Object call() {
		for (int i = start; i < end; i++) {
			bindings[i].call();
		}
		return null;
	}
}
