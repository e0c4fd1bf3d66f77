package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocketConnectionTest {

	private ServerSocket server;
	private Socket remote;
	private Protocol connection;

	@Before
	public void connect() throws IOException {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket socket = new Socket(server.getInetAddress(), server.getLocalPort());
		remote = server.accept();
		remote.setSoTimeout(10000);
		connection = SocketConnection.openStreams(socket);
	}

	@After
	public void close() throws IOException {
		connection.close();
		remote.close();
		server.close();
	}

	private static byte[] pattern(int length, int salt) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (i * 31 + salt + (i >> 8));
		}
		return data;
	}

	// Reads exactly length bytes through the pump as the game does: available() then read().
	private static byte[] receive(StreamPump input, int length) throws IOException {
		byte[] data = new byte[length];
		int got = 0;
		long end = System.currentTimeMillis() + 10000;
		while (got < length) {
			int n = Math.min(input.available(), length - got);
			if (n > 0) {
				input.read(data, got, n);
				got += n;
			} else {
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.yield();
			}
		}
		return data;
	}

	@Test
	public void bytesGoBothWaysThroughThePumps() throws IOException {
		byte[] request = pattern(300, 1);
		connection.send(request.length, request);
		byte[] seen = new byte[300];
		new DataInputStream(remote.getInputStream()).readFully(seen);
		assertArrayEquals(request, seen);

		byte[] reply = pattern(700, 2);
		remote.getOutputStream().write(reply);
		assertArrayEquals(reply, receive(connection.input, 700));

		connection.close();
		assertEquals(-1, remote.getInputStream().read());
	}

	@Test
	public void ringBuffersWrapWithoutLosingBytes() throws Exception {
		byte[] big = pattern(100_000, 3);
		Thread sender = new Thread(() -> {
			try {
				OutputStream out = remote.getOutputStream();
				out.write(big);
				out.flush();
			} catch (IOException ignored) {
			}
		});
		sender.start();
		assertArrayEquals(big, receive(connection.input, big.length));
		sender.join();

		StreamWriter writer = connection.output;
		DataInputStream in = new DataInputStream(remote.getInputStream());
		for (int round = 0; round < 4; round++) {
			byte[] chunk = pattern(3000, round);
			connection.send(chunk.length, chunk);
			byte[] seen = new byte[3000];
			in.readFully(seen);
			assertArrayEquals(chunk, seen);
			long end = System.currentTimeMillis() + 10000;
			while (true) {
				synchronized (writer) {
					if (writer.readIndex == writer.writeIndex) {
						break;
					}
				}
				assertTrue(System.currentTimeMillis() < end);
				Thread.yield();
			}
		}
	}

	@Test
	public void overfullWritesAndAnEndedStreamThrow() throws IOException {
		try {
			connection.send(5001, new byte[5001]);
			fail();
		} catch (IOException expected) {
		}
		byte[] full = pattern(5000, 4);
		connection.send(full.length, full);
		byte[] seen = new byte[5000];
		new DataInputStream(remote.getInputStream()).readFully(seen);
		assertArrayEquals(full, seen);
		remote.getOutputStream().write(new byte[] {9, 8});
		remote.close();
		assertArrayEquals(new byte[] {9, 8}, receive(connection.input, 2));
		long end = System.currentTimeMillis() + 10000;
		try {
			while (connection.input.available() == 0) {
				assertTrue(System.currentTimeMillis() < end);
				Thread.yield();
			}
			fail();
		} catch (IOException expected) {
		}
	}
}
