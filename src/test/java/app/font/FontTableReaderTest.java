package app.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bitmaptables.LongTableBuilder;
import fontdata.ByteStream;
import fontdata.TableSource;
import fontfile.FontFile;
import fontfile.TableType;
import fonttable.GenericTableBuilder;
import fonttable.Table;
import fonttable.TableKey;
import truetype.DeferredTableBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.junit.Test;

import app.render.Material;

public class FontTableReaderTest {

	private static int tag(String s) {
		return s.charAt(0) << 24 | s.charAt(1) << 16 | s.charAt(2) << 8 | s.charAt(3);
	}

	private static byte[] table(int length, int... shorts) {
		byte[] b = new byte[length];
		for (int i = 0; i + 1 < shorts.length; i += 2) {
			b[shorts[i]] = (byte) (shorts[i + 1] >> 8);
			b[shorts[i] + 1] = (byte) shorts[i + 1];
		}
		return b;
	}

	// An sfnt file: directory entries in the order given, table bytes in reverse order, each on a
	// 4-byte boundary.
	private static byte[] font(int version, String[] tags, byte[][] tables, long[] checksums) throws IOException {
		int n = tags.length;
		int[] offsets = new int[n];
		int at = 12 + 16 * n;
		for (int i = n - 1; i >= 0; i--) {
			offsets[i] = at;
			at += tables[i].length + 3 & ~3;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(version);
		out.writeShort(n);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(0);
		for (int i = 0; i < n; i++) {
			out.writeInt(tag(tags[i]));
			out.writeInt((int) checksums[i]);
			out.writeInt(offsets[i]);
			out.writeInt(tables[i].length);
		}
		for (int i = n - 1; i >= 0; i--) {
			out.write(tables[i]);
			out.write(new byte[(tables[i].length + 3 & ~3) - tables[i].length]);
		}
		return bytes.toByteArray();
	}

	private static ByteStream stream(byte[] file) {
		return new ByteStream(new ByteArrayInputStream(file), file.length);
	}

	@Test
	public void readsDirectoryAndTablesAndBuildsFont() throws IOException {
		byte[] head = table(54, 8, 0x1122, 10, 0x3344, 50, 1);
		byte[] glyf = new byte[9000];
		for (int i = 0; i < glyf.length; i++) {
			glyf[i] = (byte) (i * 7);
		}
		String[] tags = {"GSUB", "glyf", "head", "hhea", "hmtx", "loca", "maxp"};
		byte[][] tables = {table(10, 0, 0x0100), glyf, head, table(36, 34, 2), table(10, 0, 500),
				table(16, 12, 9000), table(6, 0, 0x0000, 2, 0x5000, 4, 3)};
		long[] checksums = {1, 2, 0xF1234567L, 4, 5, 6, 7};
		byte[] file = font(0x74727565, tags, tables, checksums);

		FontTableReader reader = new FontTableReader(1);
		ByteStream in = stream(file);
		TreeSet keys = reader.readTableDirectory(in);
		assertEquals(0x74727565, reader.start);
		assertEquals(7, reader.end);
		assertEquals(7, keys.size());
		TableKey headKey = null;
		for (Object key : keys) {
			if (((TableKey) key).type == TableType.TYPE_C) {
				headKey = (TableKey) key;
			}
		}
		assertEquals(0xF1234567L, headKey.checksum);

		HashMap data = FontTableReader.readTableData(keys, in);
		assertEquals(7, data.size());
		for (Object key : keys) {
			TableKey k = (TableKey) key;
			TableSource source = (TableSource) data.get(k);
			byte[] expected = tables[Arrays.asList(tags).indexOf(tagName(k.type))];
			assertEquals(expected.length, source.size);
			assertArrayEquals(expected, source.bytes);
		}

		HashMap builders = FontTableReader.createTableBuilders(data);
		assertTrue(builders.get(TableType.TYPE_C) instanceof DeferredTableBuilder);
		assertTrue(builders.get(tag("GSUB")) instanceof GenericTableBuilder);
		LongTableBuilder loca = (LongTableBuilder) builders.get(TableType.TYPE_M);
		assertEquals(3, loca.numGlyphs);
		assertEquals(2, loca.format);

		((HashMap) reader.data).putAll(builders);
		FontFile font = reader.buildFont();
		assertNull(reader.data);
		assertEquals(0x74727565, font.version);
		assertEquals(7, font.tables.size());
		for (int i = 0; i < tags.length; i++) {
			Table built = (Table) font.tables.get(tag(tags[i]));
			byte[] expected = tables[i].clone();
			if (tags[i].equals("head")) {
				Arrays.fill(expected, 8, 12, (byte) 0);
			}
			assertEquals(tags[i], expected.length, built.data.dataLength());
			assertArrayEquals(tags[i], expected, Arrays.copyOf(built.data.bytes, built.data.dataLength()));
			assertEquals(tag(tags[i]), built.header.type);
		}
	}

	private static String tagName(int type) {
		return new String(new char[] {(char) (type >>> 24), (char) (type >> 16 & 0xFF), (char) (type >> 8 & 0xFF), (char) (type & 0xFF)});
	}

	@Test
	public void directoryAndDataEdgeCases() throws IOException {
		// A count with the top bit set is negative: no entries.
		byte[] negative = font(0x00010000, new String[] {"cvt "}, new byte[][] {new byte[4]}, new long[1]);
		negative[4] = (byte) 0x80;
		FontTableReader reader = new FontTableReader();
		assertEquals(0, reader.readTableDirectory(stream(negative)).size());
		assertEquals(-32767, reader.end);

		// Two entries at one offset count as one; a table running past the end keeps the bytes read.
		byte[] file = font(0x00010000, new String[] {"fpgm", "prep"}, new byte[][] {{1, 2, 3, 4}, {5, 6, 7, 8}}, new long[2]);
		file[12 + 16 + 8 + 3] = file[12 + 8 + 3];
		file[12 + 12 + 3] = 40;
		ByteStream in = stream(file);
		TreeSet keys = new FontTableReader().readTableDirectory(in);
		assertEquals(1, keys.size());
		HashMap data = FontTableReader.readTableData(keys, in);
		TableSource only = (TableSource) data.values().iterator().next();
		assertEquals(4, only.size);
		assertEquals(40, only.bytes.length);
		assertArrayEquals(new byte[] {1, 2, 3, 4}, Arrays.copyOf(only.bytes, 4));
	}

	@Test
	public void locaFormatFollowsHeadAndEmptyMapBuildsNoTables() {
		int[] stored = {0, 1, 7};
		int[] format = {1, 2, 0};
		for (int i = 0; i < stored.length; i++) {
			HashMap sources = new HashMap();
			sources.put(new TableKey(TableType.TYPE_C, 0L, 12, 54), new TableSource(table(54, 50, stored[i]), 54));
			sources.put(new TableKey(TableType.TYPE_M, 0L, 68, 8), new TableSource(new byte[8], 8));
			HashMap builders = FontTableReader.createTableBuilders(sources);
			LongTableBuilder loca = (LongTableBuilder) builders.get(TableType.TYPE_M);
			assertEquals(format[i], loca.format);
			assertEquals(-1, loca.numGlyphs);
		}
		FontTableReader empty = new FontTableReader(1);
		FontFile font = empty.buildFont();
		assertNull(font.tables);
		assertEquals(FontFile.defaultVersion, font.version);
	}

	@Test
	public void changedTableHandsLengthToHeadOnce() {
		HashMap sources = new HashMap();
		sources.put(new TableKey(TableType.TYPE_C, 0L, 12, 54), new TableSource(table(54), 54));
		TableSource name = new TableSource(new byte[10], 10);
		sources.put(new TableKey(TableType.TYPE_S, 0L, 68, 10), name);
		TableSource fpgm = new TableSource(new byte[16], 5);
		sources.put(new TableKey(TableType.TYPE_R, 0L, 80, 5), fpgm);
		HashMap builders = FontTableReader.createTableBuilders(sources);
		DeferredTableBuilder head = (DeferredTableBuilder) builders.get(TableType.TYPE_C);
		build(builders);
		assertEquals(0L, head.totalLength);

		name.fill(1, 0, 2);
		build(builders);
		assertTrue(head.adjusted);
		assertEquals(12 + 8, head.totalLength);

		fpgm.fill(0, 0, 16);
		build(builders);
		assertEquals(12 + 8, head.totalLength);
	}

	private static FontFile build(HashMap builders) {
		FontTableReader reader = new FontTableReader(1);
		((HashMap) reader.data).putAll(builders);
		return reader.buildFont();
	}

	private static void putBits(byte[] bytes, int[] at, int value, int count) {
		for (int i = 0; i < count; i++, at[0]++) {
			bytes[at[0] >> 3] |= (value >> i & 1) << (at[0] & 7);
		}
	}

	@Test
	public void vorbisResidueReadsBitsAcrossBytes() {
		byte[] bytes = new byte[32];
		int[] at = {0};
		int[][] fields = {{0b10110, 5}, {2, 16}, {0, 24}, {512, 24}, {31, 24}, {1, 6}, {4, 8},
				{0b101, 3}, {1, 1}, {0b00001, 5}, {0b010, 3}, {0, 1}, {10, 8}, {11, 8}, {12, 8}, {13, 8}};
		for (int[] f : fields) {
			putBits(bytes, at, f[0], f[1]);
		}
		FontTableReader reader = new FontTableReader(5);
		reader.data = bytes;
		assertEquals(0b10110, reader.readBits(5));
		Material residue = new Material(reader);
		assertEquals(2, residue.type);
		assertEquals(512, residue.end);
		assertEquals(32, residue.partitionSize);
		assertEquals(2, residue.classCount);
		assertEquals(4, residue.classBook);
		assertArrayEquals(new int[] {10, -1, 11, 12, -1, -1, -1, -1, -1, 13, -1, -1, -1, -1, -1, -1}, residue.books);
		assertEquals(at[0] >> 3, reader.start);
		assertEquals(at[0] & 7, reader.end);
	}
}
