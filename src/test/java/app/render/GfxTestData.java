package app.render;

/** Cache bytes for the graphics tests, written with ByteReader in the layouts the readers take. */
final class GfxTestData {
	private GfxTestData() {
	}

	/** An archive whose group g holds groups[g] as files 0..n-1, in uncompressed containers. */
	static Archive archive(byte[][]... groups) {
		Archive archive = new Archive() {
			@Override
			public void fetchGroup(int groupId) {
			}
		};
		return fill(archive, null, null, groups);
	}

	/** The same as an update-server store, with group and file names. */
	static DownloadChunk store(String[] groupNames, String[][] fileNames, byte[][]... groups) {
		DownloadChunk store = new DownloadChunk(null, null, new ResourceLoader(), 0, false, false, false, true);
		return fill(store, groupNames, fileNames, groups);
	}

	static <T extends Archive> T fill(T archive, String[] groupNames, String[][] fileNames, byte[][][] groups) {
		ByteReader index = new ByteReader(64 + groups.length * 64);
		index.writeByte(5);
		index.writeByte(groupNames != null ? 1 : 0);
		index.writeShortOrderA(groups.length);
		for (int g = 0; g < groups.length; g++) {
			index.writeShortOrderA(g == 0 ? 0 : 1);
		}
		if (groupNames != null) {
			for (String name : groupNames) {
				index.writeIntBigEndian(VarEntry.hashName(name));
			}
		}
		for (int g = 0; g < groups.length * 2; g++) {
			index.writeIntBigEndian(0);
		}
		for (byte[][] files : groups) {
			index.writeShortOrderA(files.length);
		}
		for (byte[][] files : groups) {
			for (int f = 0; f < files.length; f++) {
				index.writeShortOrderA(f == 0 ? 0 : 1);
			}
		}
		if (fileNames != null) {
			for (String[] names : fileNames) {
				for (String name : names) {
					index.writeIntBigEndian(VarEntry.hashName(name));
				}
			}
		}
		archive.unpack(container(java.util.Arrays.copyOf(index.buffer, index.position)));
		for (int g = 0; g < groups.length; g++) {
			archive.groupData[g] = container(groupPayload(groups[g]));
		}
		return archive;
	}

	static byte[] groupPayload(byte[][] files) {
		if (files.length == 1) {
			return files[0];
		}
		int size = 1 + files.length * 4;
		for (byte[] f : files) {
			size += f.length;
		}
		ByteReader out = new ByteReader(size);
		for (byte[] f : files) {
			out.writeBytes(f.length, f);
		}
		int previous = 0;
		for (byte[] f : files) {
			out.writeIntBigEndian(f.length - previous);
			previous = f.length;
		}
		out.writeByte(1);
		return out.buffer;
	}

	static byte[] container(byte[] payload) {
		ByteReader out = new ByteReader(payload.length + 5);
		out.writeByte(0);
		out.writeIntBigEndian(payload.length);
		out.writeBytes(payload.length, payload);
		return out.buffer;
	}

	/**
	 * A sprite pack of frames frame w by h at offsets (x, y) in a fullW by fullH frame: pixels[i]
	 * indexes palette (entry 0 unused), stored row by row.
	 */
	static byte[] spritePack(int fullW, int fullH, int[] palette, int[][] frames, byte[][] pixels) {
		int n = frames.length;
		int size = (palette.length - 1) * 3 + 7 + n * 8;
		for (byte[] p : pixels) {
			size += 1 + p.length;
		}
		ByteReader out = new ByteReader(size);
		for (byte[] p : pixels) {
			out.writeByte(0);
			out.writeBytes(p.length, p);
		}
		for (int i = 1; i < palette.length; i++) {
			out.writeMediumBigEndian(palette[i]);
		}
		out.writeShortOrderA(fullW);
		out.writeShortOrderA(fullH);
		out.writeByte(palette.length - 1);
		for (int k = 0; k < 4; k++) {
			for (int[] f : frames) {
				out.writeShortOrderA(f[k]);
			}
		}
		out.writeShortOrderA(n);
		return out.buffer;
	}
}
