/*
 * Runs one WorkerTask2 over a PacketBuffer and DataType on a dedicated single-thread executor and
 * lets callers poll or block on its result. The same pending future is read either as a
 * SecureRandom or as a PacketBuffer, each getter with its own fallback. Shutting down drops the
 * executor reference.
 */
package app.render;

import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class AsyncLoader {
    public static int instanceCount;
    public static Widget2 primaryLoader;
    public static DownloadChunk secondaryLoader;
    public ExecutorService executor;
    public Future pending;

    /**
     * Submits the work at once. The other methods need both executor and pending, which the no-arg
     * constructor leaves null.
     */
    public AsyncLoader(PacketBuffer buffer, DataType dataType) {
        this.executor = Executors.newSingleThreadExecutor();
        this.pending = this.executor.submit(new WorkerTask2(buffer, dataType));
    }

    public AsyncLoader() {
    }

    public SecureRandom getRandom() {
        try {
            // Blocks until the task ends. Any failure, including a result that is not a
            // SecureRandom, falls back to a new one whose first nextInt forces it to seed.
            return (SecureRandom) this.pending.get();
        } catch (Exception ex) {
            SecureRandom random = new SecureRandom();
            random.nextInt();
            return random;
        }
    }

    public boolean isLoaded() {
        return this.pending.isDone();
    }

    public boolean isFinished() {
        return this.pending.isDone();
    }

    public PacketBuffer getLoadedData() {
        try {
            return (PacketBuffer) this.pending.get();
        } catch (Exception ex) {
            // A failed task or a result that is not a PacketBuffer yields null.
            return null;
        }
    }

    public void shutdownExecutor() {
        this.executor.shutdown();
        this.executor = null;
    }

    public void release() {
        this.executor.shutdown();
        this.executor = null;
    }

}
