/*
 * Reads a small header from a config archive entry, loads the skeleton file it names from the
 * animation archive, then hands the header buffer and its first byte to a background task on the
 * shared static executor. The executor field must be set before any instance is built.
 * setVersionLabels separately copies three strings into CacheDirectory.
 */
package app.render;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public final class AsyncModelLoader extends LinkedNode {

    public static ThreadPoolExecutor executor;

    public final Skeleton spriteIndex;

    public boolean loaded;

    public PlayerPreferences[][] primaryGrid;

    public PlayerPreferences[][] secondaryGrid;

    public ArrayList pending;

    public Future loadTask;

    public int progress;

    // Format version byte of the skeletal animation file.
    public int version;

    public AsyncModelLoader(DownloadChunk configArchive, DownloadChunk animArchive, int minorVersionRoll) {
        primaryGrid = null;
        secondaryGrid = null;
        progress = 0;
        // The packed argument splits into a high 16-bit group and a low 16-bit file, e.g.
        // 0x00050003 reads group 5, file 3.
        byte[] data = configArchive.getFileDecoded(minorVersionRoll >> 16 & 0xFFFF, minorVersionRoll & 0xFFFF, null);
        PacketBuffer buffer = new PacketBuffer(data);
        int header = buffer.readUnsignedByte();
        int spriteFileId = buffer.readUnsignedShort();
        byte[] spriteIndexData = animArchive.getFile(spriteFileId, 0);
        spriteIndex = new Skeleton(spriteFileId, spriteIndexData);
        pending = new ArrayList();
        loadTask = executor.submit(new WorkerTask2(this, buffer, header));
    }

    public static void setVersionLabels(String revision, String build, String branch) {
        CacheDirectory.messageLine1 = revision;
        CacheDirectory.messageLine2 = build;
        CacheDirectory.messageLine3 = branch;
    }
}
