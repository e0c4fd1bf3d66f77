package app.render;

import java.util.Comparator;

/**
 * Orders sizes by width, then height, smallest first. The mode is kept for callers that want to
 * tell comparators apart.
 */
public final class SizeComparator implements Comparator<Size> {
	public final int mode;

	public SizeComparator(int mode) {
		this.mode = mode;
	}

	@Override
	public int compare(Size a, Size b) {
		if (a.width != b.width) {
			return a.width < b.width ? -1 : 1;
		}
		return a.height < b.height ? -1 : a.height == b.height ? 0 : 1;
	}
}
