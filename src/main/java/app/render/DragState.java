package app.render;

/**
 * The widget drag in progress: cycles since the press, and the top menu entry taken when it
 * started.
 */
public final class DragState {
	public static int dragCycles;
	public static DragInfo current;
}
