package app.render;

/**
 * A loading step the title screen waits on before it fades in.
 */
public interface LoadTask {
	boolean isComplete();

	void cancel();
}
