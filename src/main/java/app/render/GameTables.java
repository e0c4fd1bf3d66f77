/*
 * Holds static tables that the class initializer fills once. loadArchive decodes a named file into
 * sprites and returns null when the name is absent or the data does not load.
 */
package app.render;

public abstract class GameTables {
	public static final boolean[] membershipFlags;

	public static final int[] experienceTable;

	public static ModelSprite[] loadArchive(DownloadChunk archive, String name) {
		if (!archive.hasFile(name, "")) return null;
		var bank = archive.getGroupId(name);
		var key = archive.getFileId(bank, "");
		var data = archive.getFileDecoded(bank, key, null);
		if (data != null) {
			TileOverlay.decodeArchive(data);
			return Definition.getAll();
		}
		return null;
	}

	static {
		membershipFlags = new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, false, false};
		experienceTable = new int[99];
		int k = 0;
		// A running sum of floor(l + 300 * 2^(l/7)) for l = 1..99, stored quartered: l=1 adds 332,
		// giving 83, and l=2 adds 367, giving 174.
		for (int i = 0; i < 99; ++i) {
			int l = i + 1;
			int i1 = (int) ((double) l + 300.0D * Math.pow(2.0D, (double) l / 7.0D));
			k += i1;
			experienceTable[i] = k / 4;
		}
	}
}
