package app.render;

/**
 * Holds one of the client's archives; the clear-all op drops its unpacked files.
 */
public final class ArchiveHost {
	public static DownloadChunk cache;
}
