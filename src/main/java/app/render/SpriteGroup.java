package app.render;

/**
 * One animated texture of a SpriteBank: its frame files and scroll settings, plus the decoded
 * pixels while it sits in the bank's queue.
 */
public final class SpriteGroup extends LinkNode {
	// Shared scroll buffer, swapped with a group's pixels on each animation step.
	public static int[] scratch;

	public int id;
	public boolean flagged;
	public int[] widths;
	public int[] deltaX;
	public int[] deltaY;
	public int[] weights;
	public int mode;
	public int speed;
	public int[] pixels;
	public boolean dirty;
}
