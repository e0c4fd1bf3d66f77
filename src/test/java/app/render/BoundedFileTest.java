package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BoundedFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void refusesWritePastLimit() throws IOException {
		File f = tmp.newFile();
		BoundedFile file = new BoundedFile(f, 10L);
		file.writeBytes(new byte[] {5, 6, 7, 8, 9, 10}, 2, 4);
		file.writeBytes(new byte[6], 0, 6);
		assertEquals(10L, file.position);
		try {
			file.writeBytes(new byte[] {42}, 0, 1);
			fail();
		} catch (EOFException expected) {
		}
		assertEquals(10L, file.position);
		file.closeFile(true);
		file.closeFile(true);
		byte[] bytes = Files.readAllBytes(f.toPath());
		assertEquals(11, bytes.length);
		assertEquals(7, bytes[0]);
		assertEquals(1, bytes[10]);
	}

	@Test
	public void dropsFileLongerThanLimitAndKeepsOthers() throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), new byte[] {1, 2, 3, 4});
		new BoundedFile(f, -1L).closeFile(false);
		assertEquals(4L, f.length());

		BoundedFile dropped = new BoundedFile(f, 3L);
		assertEquals(0L, dropped.length());
		dropped.closeFile(false);
	}
}
