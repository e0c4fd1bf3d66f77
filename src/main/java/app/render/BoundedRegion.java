package app.render;

/**
 * Base of a region given by two bounds (a size range, or a position).
 */
public abstract class BoundedRegion {
	public final int start;
	public final int end;

	public BoundedRegion(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
