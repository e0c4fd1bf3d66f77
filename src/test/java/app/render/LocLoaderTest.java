package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

public class LocLoaderTest {

	/** Uncompressed container: type 0, length, payload. */
	static byte[] container(byte[] payload) {
		PacketBuffer out = new PacketBuffer(new byte[payload.length + 5]);
		out.writeByte(0);
		out.writeIntBigEndian(payload.length);
		out.writeBytes(payload.length, payload);
		return out.buffer;
	}

	/**
	 * An archive of the given groups (group id to file id to bytes), unpacked from a protocol 5
	 * index as the update server sends it, its groups already present.
	 */
	static DownloadChunk archive(Map<Integer, Map<Integer, byte[]>> groups) {
		PacketBuffer index = new PacketBuffer(new byte[65536]);
		index.writeByte(5);
		index.writeByte(0);
		index.writeShortOrderA(groups.size());
		int last = 0;
		for (int group : groups.keySet()) {
			index.writeShortOrderA(group - last);
			last = group;
		}
		for (int i = 0; i < groups.size() * 2; i++) {
			index.writeIntBigEndian(0);
		}
		for (Map<Integer, byte[]> files : groups.values()) {
			index.writeShortOrderA(files.size());
		}
		for (Map<Integer, byte[]> files : groups.values()) {
			last = 0;
			for (int file : files.keySet()) {
				index.writeShortOrderA(file - last);
				last = file;
			}
		}
		byte[] indexBytes = new byte[index.position];
		System.arraycopy(index.buffer, 0, indexBytes, 0, index.position);

		DownloadChunk chunk = new DownloadChunk(null, null, new ResourceLoader(), 0, false, false, false, true);
		chunk.unpack(container(indexBytes));
		for (Map.Entry<Integer, Map<Integer, byte[]>> group : groups.entrySet()) {
			Map<Integer, byte[]> files = group.getValue();
			PacketBuffer data = new PacketBuffer(new byte[65536]);
			for (byte[] file : files.values()) {
				data.writeBytes(file.length, file);
			}
			if (files.size() > 1) {
				int previous = 0;
				for (byte[] file : files.values()) {
					data.writeIntBigEndian(file.length - previous);
					previous = file.length;
				}
				data.writeByte(1);
			}
			byte[] payload = new byte[data.position];
			System.arraycopy(data.buffer, 0, payload, 0, data.position);
			chunk.groupData[group.getKey()] = container(payload);
		}
		return chunk;
	}

	static Map<Integer, Map<Integer, byte[]>> group(int group, Object... idsAndFiles) {
		Map<Integer, byte[]> files = new TreeMap<>();
		for (int i = 0; i < idsAndFiles.length; i += 2) {
			files.put((Integer) idsAndFiles[i], (byte[]) idsAndFiles[i + 1]);
		}
		Map<Integer, Map<Integer, byte[]>> groups = new TreeMap<>();
		groups.put(group, files);
		return groups;
	}

	static byte[] bytes(PacketBuffer out) {
		byte[] result = new byte[out.position];
		System.arraycopy(out.buffer, 0, result, 0, out.position);
		return result;
	}

	@Before
	public void setUp() {
		EntityDef.baseModelCache.clear();
		SortMode.sorted = true;
	}

	@Test
	public void mapElementsAreReadWholeFromTheirConfigGroup() {
		byte[] inn = {1, 0, 9, 3, 'I', 'n', 'n', 0, 8, 11, 'G', 'o', 0, 15, 0, 0};
		assertTrue(ObjectDef.load(archive(group(35, 2, inn))));
		assertEquals(3, ObjectDef.cache.length);
		assertNull(ObjectDef.cache[1]);
		ObjectDef def = ScriptOps2.getOrCreateDef(2);
		assertSame(ObjectDef.cache[2], def);
		assertEquals(9, def.spriteId);
		assertEquals("Inn", def.label);
		assertFalse(def.showOnMap);
		assertArrayEquals(new String[] {null, "Go", null, null, null}, def.actions);
		assertSame(ObjectDef.HorizontalAnchor.LEFT, def.horizontalAnchor);
		ObjectDef.cache = new ObjectDef[0];
	}

	@Test
	public void itemDecodedFromOpcodeStream() {
		PacketBuffer sword = new PacketBuffer(new byte[256]);
		sword.writeByte(1);
		sword.writeShortOrderA(1234);
		sword.writeByte(2);
		sword.writeCString("Sword");
		sword.writeByte(7);
		sword.writeShortOrderA(65535);
		sword.writeByte(30);
		sword.writeCString("hidden");
		sword.writeByte(35);
		sword.writeCString("Wield");
		sword.writeByte(40);
		sword.writeByte(1);
		sword.writeShortOrderA(10);
		sword.writeShortOrderA(65535);
		sword.writeByte(114);
		sword.writeByte(-128);
		sword.writeByte(0);
		PacketBuffer note = new PacketBuffer(new byte[16]);
		note.writeByte(97);
		note.writeShortOrderA(7);
		note.writeByte(98);
		note.writeShortOrderA(8);
		note.writeByte(0);
		PacketBuffer paper = new PacketBuffer(new byte[16]);
		paper.writeByte(1);
		paper.writeShortOrderA(99);
		paper.writeByte(0);
		SpriteSheet.loaderB = archive(group(10, 7, bytes(sword), 8, bytes(paper), 9, bytes(note)));

		EntityDef def = LocLoader.loadLocType(7);
		assertEquals(1234, def.modelId);
		assertEquals("Sword", def.name);
		assertEquals(-1, def.rotation);
		assertNull(def.options[0]);
		assertEquals("Take", def.options[2]);
		assertEquals("Wield", def.actionNames[0]);
		assertEquals("Drop", def.actionNames[4]);
		assertArrayEquals(new short[] {10}, def.colorFrom);
		assertArrayEquals(new short[] {-1}, def.colorTo);
		assertEquals(-640, def.lightContrast);
		assertSame(def, LocLoader.loadLocType(7));

		EntityDef noted = LocLoader.loadLocType(9);
		assertEquals(99, noted.modelId);
		assertEquals("Sword", noted.name);
		assertEquals(1, noted.renderPriority);
		assertEquals(0, noted.anchorOffset);

		EntityDef missing = LocLoader.loadLocType(11);
		assertEquals("null", missing.name);
		assertFalse(missing.interactive);
	}

	@Test
	public void stackVariantsAndMembersItemsOutsideMembersWorlds() {
		PacketBuffer coins = new PacketBuffer(new byte[64]);
		coins.writeByte(2);
		coins.writeCString("Coins");
		coins.writeByte(100);
		coins.writeShortOrderA(21);
		coins.writeShortOrderA(2);
		coins.writeByte(101);
		coins.writeShortOrderA(22);
		coins.writeShortOrderA(5);
		coins.writeByte(0);
		PacketBuffer rune = new PacketBuffer(new byte[64]);
		rune.writeByte(2);
		rune.writeCString("Rune");
		rune.writeByte(16);
		rune.writeByte(35);
		rune.writeCString("Wield");
		rune.writeByte(0);
		SpriteSheet.loaderB = archive(group(10, 20, bytes(coins), 21, new byte[] {2, 'A', 0, 0},
				22, new byte[] {2, 'B', 0, 0}, 30, bytes(rune)));

		EntityDef def = LocLoader.loadLocType(20);
		assertSame(def, def.getVariant(1));
		assertEquals("A", def.getVariant(3).name);
		assertEquals("B", def.getVariant(5).name);
		assertEquals("B", def.getVariant(1000).name);

		SortMode.sorted = false;
		EntityDef members = LocLoader.loadLocType(30);
		assertEquals("Rune (Members)", members.name);
		assertNull(members.options[2]);
		assertNull(members.actionNames[0]);
		assertEquals("Drop", members.actionNames[4]);
	}
}
