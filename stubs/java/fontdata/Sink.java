// Stand-in for the TrueType library's writable font data (carried as fontdata.Sink): writes into a TableSource.
package fontdata;

public class Sink {
	public final TableSource target;

	public Sink(TableSource target) {
		this.target = target;
	}

	// Copies length bytes of src to position; returns how many fit in the table's room.
	public int write(int position, int length, byte[] src) {
		int count = Math.max(0, Math.min(length, target.bytes.length - position));
		System.arraycopy(src, 0, target.bytes, position, count);
		target.size = Math.max(target.size, position + count);
		return count;
	}
}
