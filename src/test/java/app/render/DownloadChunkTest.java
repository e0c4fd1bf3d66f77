package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadChunkTest {

	static final int ARCHIVE = 2;
	static final int REVISION = 77;
	static final int[] KEY = {0x11111111, 0x2222, -3, 4};
	static final byte[] ONE = bytes("one-file");
	static final byte[] TWO = bytes("file-two");
	static final byte[] SOLO = bytes("sixteen bytes!!!");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	ReferenceCache dat;
	CacheWriter2 local;
	CacheWriter2 remote;
	ResourceLoader loader;
	byte[][] groups = new byte[6][];
	int[] versions = {5, 0, 0, 6, 7, 8};

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	static int crc(byte[] data, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, length);
		return (int) crc.getValue();
	}

	CacheWriter2 store(int archive) throws IOException {
		return new CacheWriter2(archive, dat, new ReferenceCache(new BoundedFile(tmp.newFile(), 1048576L), 6000), 1000000);
	}

	/** Group 0 holds files 0 and 2 in two chunks (lengths 3+5 and 2+6), group 3 one XTEA-keyed file, 4 and 5 one file each. */
	byte[] buildGroups() throws IOException {
		PacketBuffer multi = new PacketBuffer(ONE.length + TWO.length + 17);
		multi.writeBytes(3, ONE);
		multi.writeBytes(2, TWO);
		multi.writeBytes(5, Arrays.copyOfRange(ONE, 3, 8));
		multi.writeBytes(6, Arrays.copyOfRange(TWO, 2, 8));
		for (int delta : new int[] {3, -1, 5, 1}) {
			multi.writeIntBigEndian(delta);
		}
		multi.writeByte(2);
		groups[0] = GzipTest.container(2, GzipTest.gzip(multi.buffer), multi.buffer.length, 2);

		groups[3] = GzipTest.container(0, SOLO, 0, 2);
		PacketBuffer keyed = new PacketBuffer(Arrays.copyOfRange(groups[3], 5, 21));
		keyed.position = 16;
		keyed.encryptXtea(KEY);
		System.arraycopy(keyed.buffer, 0, groups[3], 5, 16);
		groups[4] = GzipTest.container(0, ONE, 0, 2);
		groups[5] = GzipTest.container(2, GzipTest.gzip(TWO), TWO.length, 2);

		int[] ids = {0, 3, 4, 5};
		String[] names = {"items", "keyed", "stale", "broken"};
		PacketBuffer index = new PacketBuffer(200);
		index.writeByte(6);
		index.writeIntBigEndian(REVISION);
		index.writeByte(1);
		index.writeShortOrderA(4);
		for (int delta : new int[] {0, 3, 1, 1}) {
			index.writeShortOrderA(delta);
		}
		for (String name : names) {
			index.writeIntBigEndian(name.hashCode());
		}
		for (int id : ids) {
			index.writeIntBigEndian(crc(groups[id], groups[id].length - 2));
		}
		for (int id : ids) {
			index.writeIntBigEndian(versions[id]);
		}
		for (int count : new int[] {2, 1, 1, 1}) {
			index.writeShortOrderA(count);
		}
		for (int delta : new int[] {0, 2, 0, 0, 0}) {
			index.writeShortOrderA(delta);
		}
		for (String name : new String[] {"one", "two", "solo", "x", "y"}) {
			index.writeIntBigEndian(name.hashCode());
		}
		byte[] packed = Arrays.copyOf(index.buffer, index.position);
		return GzipTest.container(2, GzipTest.gzip(packed), packed.length, 0);
	}

	byte[] cached(int group, int version) {
		byte[] data = groups[group].clone();
		data[data.length - 2] = (byte) (version >> 8);
		data[data.length - 1] = (byte) version;
		return data;
	}

	PacketBuffer masterIndex(int crc, int revision) {
		PacketBuffer master = new PacketBuffer(5 + 8 * (ARCHIVE + 1));
		master.position = 5 + 8 * ARCHIVE;
		master.writeIntBigEndian(crc);
		master.writeIntBigEndian(revision);
		master.position = 0;
		return master;
	}

	@Before
	public void setUp() throws IOException {
		dat = new ReferenceCache(new BoundedFile(tmp.newFile(), 1048576000L), 5200);
		local = store(ARCHIVE);
		remote = store(255);
		loader = new ResourceLoader();
		byte[] index = buildGroups();
		remote.write(ARCHIVE, index.length, index);
		loader.inputBuffer = masterIndex(crc(index, index.length), REVISION);
	}

	DownloadChunk open() throws InterruptedException {
		return open(false, false);
	}

	DownloadChunk open(boolean discardPacked, boolean discardAfterRead) throws InterruptedException {
		DownloadChunk chunk = new DownloadChunk(local, remote, loader, ARCHIVE, discardPacked, discardAfterRead, false, false);
		long deadline = System.currentTimeMillis() + 10000;
		while (chunk.state != 1 && System.currentTimeMillis() < deadline) {
			RequestWorker.deliverCompleted();
			Thread.sleep(5);
		}
		return chunk;
	}

	static boolean written(CacheWriter2 store, int group, byte[] expected) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			if (Arrays.equals(expected, store.read(group))) {
				return true;
			}
			Thread.sleep(5);
		}
		return false;
	}

	@Test
	public void checksCachedGroupsAndRefetchesMismatches() throws Exception {
		for (int g : new int[] {0, 3}) {
			local.write(g, groups[g].length, cached(g, versions[g]));
		}
		local.write(4, groups[4].length, cached(4, versions[4] + 1));
		byte[] corrupt = cached(5, versions[5]);
		corrupt[12] ^= 1;
		local.write(5, corrupt.length, corrupt);

		DownloadChunk chunk = open();
		assertEquals(1, chunk.state);
		assertEquals(100, chunk.readiness());
		assertTrue(chunk.blockLoaded[0] && chunk.blockLoaded[3]);
		assertFalse(chunk.blockLoaded[4] || chunk.blockLoaded[5]);
		CacheEntry stale = (CacheEntry) loader.idleCache.findNode((ARCHIVE << 16) + 4);
		assertEquals(chunk.groupCrcs[4], stale.priority);
		assertNotNull(loader.idleCache.findNode((ARCHIVE << 16) + 5));
		assertEquals(50, chunk.percentComplete());

		assertNull(chunk.getFile(4, 0));
		assertNotNull(loader.pendingRequests.findNode((ARCHIVE << 16) + 4));
		assertNull(loader.idleCache.findNode((ARCHIVE << 16) + 4));

		synchronized (RequestWorker.pendingRequests) {
			chunk.storeBlock(4, groups[4].clone(), false, false);
			assertArrayEquals(ONE, chunk.getFile(4, 0));
		}
		assertTrue(written(local, 4, cached(4, versions[4])));
	}

	@Test
	public void readsFilesByIdNameAndKey() throws Exception {
		for (int g : new int[] {0, 3}) {
			local.write(g, groups[g].length, cached(g, versions[g]));
		}
		DownloadChunk chunk = open();
		assertEquals(3, chunk.getFileCount(0));
		assertArrayEquals(TWO, chunk.getFile(0, 2));
		assertArrayEquals(ONE, chunk.getFileByName("Items", "ONE"));
		assertNull(chunk.getFile(0, 1));
		assertTrue(chunk.hasFile("items", "two"));
		assertFalse(chunk.hasFile("items", "three"));
		assertEquals(-1, chunk.getGroupId("missing"));
		assertArrayEquals(SOLO, chunk.getFileDecoded(3, 0, KEY));
	}

	@Test
	public void discardingArchiveRereadsGroupFromCache() throws Exception {
		local.write(0, groups[0].length, cached(0, versions[0]));
		DownloadChunk chunk = open(true, true);
		assertArrayEquals(ONE, chunk.getFileDecoded(0, 0, null));
		assertNull(chunk.groupData[0]);
		assertNull(chunk.fileData[0][0]);
		assertArrayEquals(TWO, (byte[]) chunk.fileData[0][2]);
		assertArrayEquals(ONE, chunk.getFileDecoded(0, 0, null));
	}

	@Test
	public void refetchesIndexOnBadCrcOrRevision() throws Exception {
		long key = (255L << 16) + ARCHIVE;
		byte[] index = remote.read(ARCHIVE);
		for (PacketBuffer master : new PacketBuffer[] {masterIndex(1234, REVISION), masterIndex(crc(index, index.length), REVISION + 1)}) {
			ResourceLoader owner = new ResourceLoader();
			owner.inputBuffer = master;
			DownloadChunk chunk = new DownloadChunk(local, remote, owner, ARCHIVE, false, false, false, false);
			assertNull(chunk.groupData);
			assertEquals(0, chunk.state);
			assertNotNull(owner.pendingRequests.findNode(key));
		}
	}
}
