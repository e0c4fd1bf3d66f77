package app.render;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Background writer that drains a ring buffer into a socket output stream, the counterpart of
 * StreamPump: write queues bytes without blocking on I/O, close stops the thread once the
 * queued bytes are out.
 */
public final class StreamWriter implements Runnable {

    public IOException error;

    public Thread thread;

    public OutputStream output;

    public int capacity;

    public byte[] buffer;

    // Next byte to send; the pump thread moves it.
    public int readIndex;

    // Next free slot; write moves it.
    public int writeIndex;

    public boolean closed;

    @Override
    public final void run() {
        while (true) {
            int queued;
            synchronized (this) {
                while (true) {
                    if (error != null) {
                        return;
                    }
                    if (readIndex <= writeIndex) {
                        queued = writeIndex - readIndex;
                    } else {
                        queued = capacity - readIndex + writeIndex;
                    }
                    if (queued > 0) {
                        break;
                    }
                    // Nothing queued: push out what was sent, then end if closed or sleep until
                    // write or close calls notify.
                    try {
                        output.flush();
                    } catch (IOException e) {
                        error = e;
                        return;
                    }
                    if (closed) {
                        return;
                    }
                    try {
                        this.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            try {
                // Writes outside the lock so the producer is not blocked during I/O. A wrapped
                // run goes out in two pieces.
                if (readIndex + queued <= capacity) {
                    output.write(buffer, readIndex, queued);
                } else {
                    int tail = capacity - readIndex;
                    output.write(buffer, readIndex, tail);
                    output.write(buffer, 0, queued - tail);
                }
            } catch (IOException e) {
                synchronized (this) {
                    error = e;
                    return;
                }
            }
            synchronized (this) {
                readIndex = (readIndex + queued) % capacity;
            }
        }
    }

    /**
     * Queues length bytes of data from offset. An earlier write failure, or more bytes than the
     * free space (one slot stays empty), throws.
     */
    public final void write(byte[] data, int offset, int length) throws IOException {
        synchronized (this) {
            if (error != null) {
                throw new IOException(error.toString());
            }
            int free;
            if (readIndex <= writeIndex) {
                free = capacity - writeIndex + readIndex - 1;
            } else {
                free = readIndex - writeIndex - 1;
            }
            if (free < length) {
                throw new IOException("");
            }
            if (writeIndex + length <= capacity) {
                System.arraycopy(data, offset, buffer, writeIndex, length);
            } else {
                int tail = capacity - writeIndex;
                System.arraycopy(data, offset, buffer, writeIndex, tail);
                System.arraycopy(data, offset + tail, buffer, 0, length - tail);
            }
            writeIndex = (writeIndex + length) % capacity;
            this.notifyAll();
        }
    }

    // Lets the thread send what is queued and end, and waits for it.
    public final void close() {
        synchronized (this) {
            closed = true;
            this.notifyAll();
        }
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
    }
}
