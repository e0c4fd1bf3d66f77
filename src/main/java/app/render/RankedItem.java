/*
 * Orders entries for sorting; compareKeys and compareTo both delegate to compareRank, so both
 * sorts agree.
 */
package app.render;

public final class RankedItem extends SpriteDecoder
{

	@Override
	public final int compareKeys(SortableNode b) {
		var o = (RankedItem) b;
		return compareRank(o);
	}

	/**
	 * Earlier rules win: a parentIndex equal to GameClient.defaultIndex comes first, then a
	 * non-zero parentIndex before zero, then pinned, then sticky. Ties fall to offsetX, ascending
	 * when parentIndex is non-zero and descending when it is zero; by this point both items are on
	 * the same side of zero.
	 */
	public final int compareRank(RankedItem other) {
		if (this.parentIndex == GameClient.defaultIndex && GameClient.defaultIndex != other.parentIndex) {
			return -1;
		} else if (other.parentIndex == GameClient.defaultIndex && this.parentIndex != GameClient.defaultIndex) {
			return 1;
		} else if (this.parentIndex != 0 && other.parentIndex == 0) {
			return -1;
		} else if (other.parentIndex != 0 && this.parentIndex == 0) {
			return 1;
		} else if (pinned && !other.pinned) {
			return -1;
		} else if (!pinned && other.pinned) {
			return 1;
		} else if (sticky && !other.sticky) {
			return -1;
		} else if (!sticky && other.sticky) {
			return 1;
		} else if (this.parentIndex != 0) {
			return offsetX - other.offsetX;
		} else {
			return other.offsetX - offsetX;
		}
	}

	@Override
	public final int compareTo(Object o) {
		var other = (RankedItem) o;
		return compareRank(other);
	}

	public boolean pinned;
	public boolean sticky;

	public static String title;

}
