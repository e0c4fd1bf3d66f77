/*
 * Linked node holding a level and a rectangle bounded by minX..maxX and minY..maxY.
 */
package app.render;

public final class SceneBounds extends LinkNode {
	public int maxY;
	public int level;
	public int maxX;
	public int minY;
	public int minX;
}
