/*
 * Runs a background pump that copies an input stream into a circular byte buffer, while a consumer
 * polls available() and takes bytes with read(). All index changes happen under the object's
 * monitor; the pump waits when the buffer is full, and read() wakes it. A read failure or end of
 * stream is stored in error, which ends the pump and reaches the consumer once the buffer drains.
 */
package app.render;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class StreamPump implements Runnable {

    public IOException error;

    public Thread thread;

    public int writeIndex;

    public InputStream input;

    public int capacity;

    public byte[] buffer;

    public int readIndex;

    @Override
    public final void run() {
        while (true) {
            int available;
            synchronized (this) {
                while (true) {
                    if (error != null) {
                        return;
                    }
                    // One slot stays empty so that full and empty differ: with readIndex 0,
                    // writing stops at capacity-1; otherwise it may run to the array end or up to
                    // readIndex-1, e.g. capacity 8, readIndex 3, writeIndex 6 gives 2.
                    if (readIndex == 0) {
                        available = capacity - writeIndex - 1;
                    } else if (readIndex <= writeIndex) {
                        available = capacity - writeIndex;
                    } else {
                        available = readIndex - writeIndex - 1;
                    }
                    if (available > 0) {
                        break;
                    }
                    try {
                        this.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            try {
                // The blocking read runs outside the lock; the consumer cannot see these bytes
                // until writeIndex advances below.
                int read = input.read(buffer, writeIndex, available);
                if (read == -1) {
                    throw new EOFException();
                }
                synchronized (this) {
                    writeIndex = (writeIndex + read) % capacity;
                }
            } catch (IOException e) {
                synchronized (this) {
                    error = e;
                    break;
                }
            }
        }
    }

    /** Bytes waiting to be read. Once the stream has failed or ended and nothing is left, throws. */
    public final int available() throws IOException {
        synchronized (this) {
            int count = readIndex <= writeIndex ? writeIndex - readIndex : capacity - readIndex + writeIndex;
            if (count == 0 && error != null) {
                throw new IOException(error.toString());
            }
            return count;
        }
    }

    /** Takes length waiting bytes (at most available()) into data at offset and wakes the pump. */
    public final void read(byte[] data, int offset, int length) {
        synchronized (this) {
            if (readIndex + length <= capacity) {
                System.arraycopy(buffer, readIndex, data, offset, length);
            } else {
                // In the wrapped case the tail of the array is copied first, then the rest from
                // index 0.
                int tail = capacity - readIndex;
                System.arraycopy(buffer, readIndex, data, offset, tail);
                System.arraycopy(buffer, 0, data, offset + tail, length - tail);
            }
            readIndex = (readIndex + length) % capacity;
            this.notifyAll();
        }
    }
}
