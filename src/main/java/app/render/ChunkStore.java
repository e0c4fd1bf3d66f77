package app.render;

/**
 * The archive that world-map positions are currently read against.
 */
public final class ChunkStore {
	public static DownloadChunk current;
}
