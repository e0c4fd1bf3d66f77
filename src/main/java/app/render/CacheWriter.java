package app.render;

public abstract class CacheWriter extends LinkedNode {

	public static final NodeCache cache = new NodeCache(64, 0);
	public static int[] scratch;

	/**
	 * Records a value/data pair for the specified entry.
	 *
	 * @param id entry identifier
	 * @param index field index to update
	 * @param primary primary value stored at that index
	 * @param secondary secondary value stored at that index
	 */
	public static void putValue(int id, int index, int primary, int secondary) {
		// A new entry starts with one slot holding -1 and 0. Growing to index+1 copies the old
		// slots and fills any gap with -1 and 0, so writing index 3 on a new entry gives four
		// slots.
		DataArchive entry = (DataArchive) DataArchive.cache.findNode((long) id);

		if (entry == null) {
			entry = new DataArchive();
			entry.vertexIndices = new int[]{(-1)};
			entry.colorIndices = new int[]{0};
			DataArchive.cache.insert(entry, (long) id);
		}

		if (entry.vertexIndices.length <= index) {
			int[] vertexIndices = new int[index + 1];
			int[] colorIndices = new int[index + 1];

			for (int i = 0; i < entry.vertexIndices.length; ++i) {
				vertexIndices[i] = entry.vertexIndices[i];
				colorIndices[i] = entry.colorIndices[i];
			}

			for (int i = entry.vertexIndices.length; i < index; ++i) {
				vertexIndices[i] = -1;
				colorIndices[i] = 0;
			}

			entry.vertexIndices = vertexIndices;
			entry.colorIndices = colorIndices;
		}

		entry.vertexIndices[index] = primary;
		entry.colorIndices[index] = secondary;
	}
}
