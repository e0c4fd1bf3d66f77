// Stand-in for the TrueType library's table data (carried as fontdata.TableSource): the bytes of one table.
package fontdata;

import java.util.Arrays;

public class TableSource {
	public byte[] bytes;
	// Bytes held so far; the sink raises it as it writes.
	public int size;
	// Set when the bytes are changed after they were read (fill).
	public boolean changed;
	public final Sink sink = new Sink(this);

	public TableSource(byte[] bytes, int size) {
		this.bytes = bytes;
		this.size = size;
	}

	// An empty table with room for length bytes.
	public static TableSource forSize(int length) {
		return new TableSource(new byte[length], 0);
	}

	// Sets bytes from (inclusive) to to (exclusive) to value.
	public void fill(int value, int from, int to) {
		Arrays.fill(bytes, from, to, (byte) value);
		size = Math.max(size, to);
		changed = true;
	}

	// Big-endian unsigned 16-bit value at offset.
	public int readAt(int offset) {
		return (bytes[offset] & 0xFF) << 8 | bytes[offset + 1] & 0xFF;
	}

	// Big-endian signed 16-bit value at offset.
	public int readValueAt(int offset) {
		return (short) readAt(offset);
	}

	public int dataLength() {
		return size;
	}

	// The room the table takes in a font file: tables start on 4-byte boundaries.
	public int length() {
		return size + 3 & ~3;
	}

	// The table checksum: the sum of its big-endian 32-bit words, the last padded with zeros.
	public long checksum() {
		long sum = 0;
		for (int i = 0; i < size; i += 4) {
			long word = 0;
			for (int j = 0; j < 4; j++) {
				word = word << 8 | (i + j < size ? bytes[i + j] & 0xFF : 0);
			}
			sum += word;
		}
		return sum & 0xFFFFFFFFL;
	}

	public TableSource copy() {
		return new TableSource(Arrays.copyOf(bytes, size), size);
	}
}
