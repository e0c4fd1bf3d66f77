package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The thread and URL requests and the queue order of RequestThread (its socket requests: RequestThreadTest). */
public class RequestThreadQueueTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void runsThreadAndUrlRequestsAfterEarlierOnes() throws Exception {
		int closedPort;
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = probe.getLocalPort();
		}
		File file = tmp.newFile();
		Files.write(file.toPath(), new byte[] {0, 0, 1, 2});
		CountDownLatch ran = new CountDownLatch(1);

		RequestThread requests = new RequestThread();
		CacheSlot failed = requests.openSocket(closedPort, InetAddress.getLoopbackAddress().getHostAddress());
		CacheSlot thread = requests.enqueue(2, 3, (Runnable) ran::countDown);
		CacheSlot url = requests.enqueue(4, 0, file.toURI().toURL());
		while (url.state == 0) {
			Thread.sleep(5);
		}
		assertEquals(2, failed.state);
		assertEquals(1, thread.state);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertEquals(1, url.state);
		try (DataInputStream in = (DataInputStream) url.value) {
			assertEquals(258, in.readInt());
		}
	}

	@Test(timeout = 10000)
	public void stopLeavesQueuedRequestsUnrun() throws InterruptedException {
		RequestThread requests = new RequestThread();
		CacheSlot late;
		synchronized (requests) {
			late = requests.enqueue(3, 0, null);
			requests.stopped = true;
			requests.notifyAll();
		}
		requests.thread.join(5000);
		assertFalse(requests.thread.isAlive());
		assertEquals(0, late.state);
		assertSame(late, requests.head);
	}
}
