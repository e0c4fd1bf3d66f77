package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.core.ContextHolder;
import com.dralerex.mobile.DralerexActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheInitializerTest {

	File base;

	@Before
	public void setUp() {
		ContextHolder.context = Robolectric.buildActivity(DralerexActivity.class).get();
		base = ContextHolder.context.getFilesDir();
		ArchiveSettings.fileCache.clear();
		CacheFiles.randomFile = null;
	}

	@After
	public void tearDown() {
		ContextHolder.context = null;
	}

	static String recordedDir(File dat) throws Exception {
		PacketBuffer buf = new PacketBuffer(Files.readAllBytes(dat.toPath()));
		assertEquals(3, buf.readUnsignedByte());
		assertEquals(0, buf.readUnsignedByte());
		return buf.readString();
	}

	@Test
	public void opensCacheFilesInFallbackDirectoryAndRecordsIt() throws Exception {
		CacheInitializer.init(null, "live");
		File dir = CacheFiles.cacheDir;
		assertTrue(dir.getPath().startsWith(base.getPath()) && dir.getPath().endsWith("live"));
		assertEquals(base, CacheFiles.datFile.getParentFile());
		assertEquals(dir.getPath(), recordedDir(CacheFiles.datFile));
		assertTrue(new File(base, "random.dat").exists());
		assertNotNull(CacheFiles.randomFile);
		assertEquals(23, CharFilter.indexFiles.length);
		for (String name : new String[] {"main_file_cache.dat2", "main_file_cache.idx255", "main_file_cache.idx0", "main_file_cache.idx22"}) {
			assertTrue(name, new File(dir, name).exists());
		}

		CacheWriter2 archive = new CacheWriter2(2, CacheFiles.mainDat, CharFilter.indexFiles[2], 1000000);
		byte[] group = new byte[1500];
		group[1499] = 9;
		assertTrue(archive.write(7, group.length, group));
		assertEquals(9, archive.read(7)[1499]);
	}

	@Test
	public void reusesRecordedDirectoryAndMovesLegacyFiles() throws Exception {
		File chosen = new File(base, "chosen");
		File legacy = new File(base, "legacy");
		assertTrue(chosen.mkdirs() && legacy.mkdirs());
		Files.write(new File(legacy, "main_file_cache.idx3").toPath(), new byte[] {4, 5});
		CacheInitializer.init("beta", "live");
		File dat = CacheFiles.datFile;
		PacketBuffer buf = new PacketBuffer(1000);
		buf.writeByte(3);
		buf.writeByte(1);
		buf.writeStringUtf8(chosen.getPath());
		buf.writeStringUtf8(legacy.getPath());
		Files.write(dat.toPath(), Arrays.copyOf(buf.buffer, buf.position));
		setUp();

		CacheInitializer.init("beta", "live");
		assertEquals(chosen, CacheFiles.cacheDir);
		assertEquals(chosen.getPath(), recordedDir(dat));
		assertEquals(2, Files.readAllBytes(new File(chosen, "main_file_cache.idx3").toPath()).length);
		assertEquals(0, legacy.list().length);
	}
}
