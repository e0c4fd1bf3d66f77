/*
 * nextId returns DataType.idCounter and then increments it; an instance only holds a start point
 * and a direction flag.
 */
package app.render;

public final class IdGenerator extends LinkedNode {

	public int startX;
	public int startY;
	public boolean ascending;
	public static boolean enabled = false;
	public static String label;

	public static int nextId() {
		return DataType.idCounter++;
	}
}
