// Stand-in for the TrueType library's table header (carried as fonttable.TableKey): one entry of a
// font's table directory.
package fonttable;

import java.util.Comparator;

public class TableKey {
	// Orders keys by offset, the order the tables' bytes come in; keys at one offset count as one.
	public static final Comparator<TableKey> ORDER = (a, b) -> Integer.compare(a.offset, b.offset);

	// The four tag characters as a big-endian int (see TableType).
	public final int type;
	public final long checksum;
	public final int offset;
	public final int length;

	public TableKey(int type, long checksum, int offset, int length) {
		this.type = type;
		this.checksum = checksum;
		this.offset = offset;
		this.length = length;
	}

	// The header of a table built anew: no place in a file yet.
	public TableKey(int type, int length) {
		this(type, 0L, 0, length);
	}

	@Override
	public String toString() {
		char[] tag = {(char) (type >>> 24), (char) (type >> 16 & 0xFF), (char) (type >> 8 & 0xFF), (char) (type & 0xFF)};
		return new String(tag) + ", cs=0x" + Long.toHexString(checksum) + ", offset=0x" + Integer.toHexString(offset) + ", size=" + length;
	}
}
