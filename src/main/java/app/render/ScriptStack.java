package app.render;

/**
 * The script interpreter's stacks under the name the component ops use: the same arrays as
 * RegionLoader's, so a value pushed through one name pops through the other.
 */
public abstract class ScriptStack extends RegionLoader {
	public static final int[] intStack = spriteIds;
	public static final String[] stringStack = labels;
	public static final String[] objectStack = labels;
}
