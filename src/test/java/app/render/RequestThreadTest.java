package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class RequestThreadTest {

	private static void await(CacheSlot slot) {
		long end = System.currentTimeMillis() + 10000;
		while (slot.state == 0) {
			assertTrue("request did not finish", System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	@Test
	public void socketRequestsConnectOrFail() throws Exception {
		RequestThread requests = new RequestThread();
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			String host = server.getInetAddress().getHostAddress();
			CacheSlot plain = requests.openSocket(server.getLocalPort(), host);
			// InetAddress.toString() form of an address without a name
			CacheSlot slashed = requests.openSocket(server.getLocalPort(), "/" + host);
			await(plain);
			await(slashed);
			assertEquals(1, plain.state);
			assertEquals(1, slashed.state);
			try (Socket socket = (Socket) plain.value; Socket accepted = server.accept()) {
				assertEquals(server.getLocalPort(), socket.getPort());
				assertTrue(socket.isConnected());
			}
			((Socket) slashed.value).close();
		}

		int closedPort;
		try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = gone.getLocalPort();
		}
		CacheSlot refused = requests.openSocket(closedPort, InetAddress.getLoopbackAddress().getHostAddress());
		await(refused);
		assertEquals(2, refused.state);
	}
}
