package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.GameServer;

public class ResourceLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GameServer server;

	@After
	public void stop() throws IOException {
		if (server != null) {
			server.stop();
		}
	}

	private static byte[] container(byte[] data, boolean gzip) throws IOException {
		ByteReader out = new ByteReader(data.length + 64);
		if (gzip) {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (GZIPOutputStream stream = new GZIPOutputStream(packed)) {
				stream.write(data);
			}
			out.writeByte(2);
			out.writeIntBigEndian(packed.size());
			out.writeIntBigEndian(data.length);
			out.writeBytes(packed.size(), packed.toByteArray());
		} else {
			out.writeByte(0);
			out.writeIntBigEndian(data.length);
			out.writeBytes(data.length, data);
		}
		return java.util.Arrays.copyOf(out.buffer, out.position);
	}

	private static int crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return (int) crc.getValue();
	}

	private void put(int archive, int group, byte[] container) throws IOException {
		File dir = new File(folder.getRoot(), Integer.toString(archive));
		dir.mkdirs();
		Files.write(new File(dir, group + ".dat").toPath(), container);
	}

	// Archive 0 with group 3 (gzip, one file) and group 5 (plain, over three 512-byte blocks).
	private void writeCache(byte[] small, byte[] large, boolean breakIndexCrc) throws IOException {
		byte[] group3 = container(small, true);
		byte[] group5 = container(large, false);
		put(0, 3, group3);
		put(0, 5, group5);
		ByteReader index = new ByteReader(64);
		index.writeByte(5);
		index.writeByte(0);
		index.writeShortOrderA(2);
		index.writeShortOrderA(3);
		index.writeShortOrderA(2);
		index.writeIntBigEndian(crc(group3));
		index.writeIntBigEndian(crc(group5));
		index.writeIntBigEndian(7);
		index.writeIntBigEndian(8);
		index.writeShortOrderA(1);
		index.writeShortOrderA(1);
		index.writeShortOrderA(0);
		index.writeShortOrderA(0);
		byte[] indexContainer = container(java.util.Arrays.copyOf(index.buffer, index.position), false);
		put(255, 0, indexContainer);
		ByteReader master = new ByteReader(8);
		master.writeIntBigEndian(crc(indexContainer) + (breakIndexCrc ? 1 : 0));
		master.writeIntBigEndian(0);
		put(255, 255, container(master.buffer, false));
	}

	// As GameClient.processUpdateServer: socket through the request thread, kind 15 and the
	// revision, the status byte, then the loader takes the connection.
	private Protocol connect() throws IOException {
		CacheSlot slot = new RequestThread().openSocket(server.gameSocket.getLocalPort(),
				server.gameSocket.getInetAddress().getHostAddress());
		waitFor(() -> slot.state != 0, null);
		assertEquals(1, slot.state);
		Protocol protocol = SocketConnection.openStreams((Socket) slot.value);
		PacketBuffer hello = new PacketBuffer(5);
		hello.writeByte(15);
		hello.writeIntBigEndian(GameClient.revision);
		protocol.send(5, hello.buffer);
		waitFor(() -> {
			try {
				return protocol.input.available() > 0;
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}, null);
		byte[] status = new byte[1];
		protocol.input.read(status, 0, 1);
		assertEquals(0, status[0]);
		return protocol;
	}

	private static void waitFor(BooleanSupplier done, ResourceLoader loader) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (loader != null) {
				assertTrue("connection dropped", loader.process());
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	@Test
	public void groupsComeInFromTheUpdateServer() throws IOException {
		byte[] small = "a group file".getBytes("UTF-8");
		byte[] large = new byte[1500];
		for (int i = 0; i < large.length; i++) {
			large[i] = (byte) (i * 7 + (i >> 5));
		}
		writeCache(small, large, false);
		server = new GameServer(folder.getRoot());

		ResourceLoader loader = new ResourceLoader();
		DownloadChunk archive = new DownloadChunk(null, null, loader, 0, false, false, false, false);
		loader.open(connect(), true);
		waitFor(() -> archive.state == 1, loader);
		assertEquals(7, archive.groupVersions[3]);

		assertNull(archive.getFile(3, 0));
		loader.request(archive, 0, 5, archive.groupCrcs[5], (byte) 2, false);
		waitFor(() -> archive.groupData[3] != null && loader.idleSize + loader.idleCount == 0, loader);
		assertArrayEquals(small, archive.getFile(3, 0));
		assertEquals(0, loader.queueDepth);
		// A prefetched group goes to the local cache only, and there is none here.
		assertNull(archive.groupData[5]);

		assertNull(archive.getFile(5, 0));
		waitFor(() -> archive.groupData[5] != null, loader);
		assertArrayEquals(large, archive.getFile(5, 0));
		assertEquals(0, loader.errorCount);
	}

	@Test
	public void aGroupFailingItsCrcDropsTheConnection() throws IOException {
		writeCache(new byte[] {1}, new byte[] {2}, true);
		server = new GameServer(folder.getRoot());

		ResourceLoader loader = new ResourceLoader();
		DownloadChunk archive = new DownloadChunk(null, null, loader, 0, false, false, false, false);
		loader.open(connect(), true);
		long end = System.currentTimeMillis() + 10000;
		while (loader.process()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.yield();
		}
		assertEquals(1, loader.errorCount);
		assertNull(loader.connection);
		assertNotNull(loader.inputBuffer);
		assertNull(archive.groupData);
		// The unanswered request waits for the next connection, which sends it again.
		assertFalse(loader.process());
		assertEquals(1, loader.queuedCount);
		loader.open(connect(), true);
		assertEquals(0, loader.queuedCount);
		assertEquals(1, loader.completedCount);
		while (loader.process()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.yield();
		}
		assertEquals(2, loader.errorCount);
	}
}
