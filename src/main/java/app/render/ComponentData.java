/*
 * Plain holder for offsets, size, count and label, plus shared static values.
 */
package app.render;

public final class ComponentData {
    public int count;
    public String label;
    public int offsetY;
    public int offsetX;
    public int width;
    public int height;
    public static int[] sharedValues;
    public static String sharedText;
}
