package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RequestWorkerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void runsQueuedWritesAndReadsInOrderThenStopsWhenAsked() throws IOException, InterruptedException {
		ReferenceCache dat = new ReferenceCache(new BoundedFile(tmp.newFile(), 1048576L), 5200);
		CacheWriter2 store = new CacheWriter2(3, dat, new ReferenceCache(new BoundedFile(tmp.newFile(), 1048576L), 6000), 100000);
		byte[][] data = new byte[4][];
		for (int g = 0; g < data.length; g++) {
			data[g] = new byte[700 * g + 1];
			data[g][0] = (byte) g;
			SessionData.requestWrite(g, data[g], store);
		}
		ScriptOps4 read = new ScriptOps4();
		read.index = 1;
		read.key = 3;
		read.reader = store;
		synchronized (RequestWorker.pendingRequests) {
			RequestWorker.pendingRequests.addLast(read);
		}

		TileCache.waitForSignal();
		RequestWorker.workerThread.join(5000);
		assertFalse(RequestWorker.workerThread.isAlive());
		assertEquals(0, RequestWorker.idleTicks);
		assertNull(RequestWorker.pendingRequests.previousNode());
		assertEquals(read, RequestWorker.completedRequests.pollFirst());
		assertArrayEquals(data[3], read.data);
		for (int g = 0; g < data.length; g++) {
			assertArrayEquals(data[g], store.read(g));
		}

		SessionData.requestWrite(0, data[3], store);
		TileCache.waitForSignal();
		assertArrayEquals(data[3], store.read(0));
	}
}
