// Stand-in for the TrueType library's font input stream (carried as fontdata.ByteStream): big-endian
// reads that count the position, bounded to a length.
package fontdata;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ByteStream extends InputStream {
	private final InputStream in;
	private long remaining;
	// Bytes read or skipped so far.
	public long position;

	// Reads at most length bytes of in; a ByteStream over another one moves that one on too.
	public ByteStream(InputStream in, long length) {
		this.in = in;
		this.remaining = length;
	}

	@Override
	public int read() throws IOException {
		int value = remaining > 0 ? in.read() : -1;
		if (value >= 0) {
			position++;
			remaining--;
		}
		return value;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (length == 0) {
			return 0;
		}
		int count = remaining > 0 ? in.read(buffer, offset, (int) Math.min(length, remaining)) : -1;
		if (count > 0) {
			position += count;
			remaining -= count;
		}
		return count;
	}

	@Override
	public long skip(long count) throws IOException {
		long skipped = count > 0 ? in.skip(Math.min(count, remaining)) : 0;
		position += skipped;
		remaining -= skipped;
		return skipped;
	}

	public int readUnsignedShort() throws IOException {
		int high = read();
		int low = read();
		if ((high | low) < 0) {
			throw new EOFException();
		}
		return high << 8 | low;
	}

	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public int readInt() throws IOException {
		return readUnsignedShort() << 16 | readUnsignedShort();
	}
}
