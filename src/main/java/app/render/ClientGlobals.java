package app.render;

public final class ClientGlobals extends LinkedNode {
    public static final NodeCache cache = new NodeCache(64, 0);
    public static DownloadChunk instance;
    public int index;

    /**
     * Reads group 3 of the base task here, so baseTask must not be null: its file count is the
     * number of identity kits.
     */
    public static void setTasks(DownloadChunk baseTask, DownloadChunk compositeTask) {
        TileData.pixelCache = baseTask;
        TileData.textureCache = compositeTask;
        CacheFileNames.count = TileData.pixelCache.getFileCount(3);
    }
}
