package app.render;

/**
 * A varbit's packed slot (config group 14): modelId is the var it lives in, color its lowest bit
 * and flags its highest bit. The class also holds the config and model archives.
 */
public final class ItemDefinition extends LinkedNode {
	public static DownloadChunk archive;
	public static DownloadChunk modelArchive;
	public static final NodeCache cache = new NodeCache(64, 0);
	public static final NodeCache modelCache = new NodeCache(50, 0);

	public int modelId;
	public int color;
	public int flags;
}
