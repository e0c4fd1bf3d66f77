/*
 * Makes plain threads whose name depends on kind: kind 0 gets the first name, and every other
 * value gets the second.
 */
package app.render;

import java.util.concurrent.ThreadFactory;

public final class LoadThreadFactory implements ThreadFactory {

	public final int kind;

	public LoadThreadFactory(int i) {
		this.kind = i;
	}

	@Override
	public final Thread newThread(Runnable runnable) {
		return switch (kind) {
			case 0 -> new Thread(runnable, "OSRS Maya Anim Load");
			default -> new Thread(runnable, "OSRS WAV Load");
		};
	}
}
