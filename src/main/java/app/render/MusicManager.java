/*
 * Static helpers that drive the music task queue in CacheRegistry2.loadedList. When the first two
 * active tracks both play, swapSong records its four counts in CacheRegistry2, queues a swap task
 * and a concurrent pair of delayed fades, and swaps the first two ready slots. processTasks then
 * advances the head of that queue once per call.
 */
package app.render;

import java.util.ArrayList;

public abstract class MusicManager extends LinkedNode {
    public static final NodeCache defaultCache = new NodeCache(0x40, 0);
    public static ReleaseChannel rootHandler;
    public static DownloadChunk mainHandler;

    /**
     * One client cycle of the music tasks (RequestScheduler, swapSong, MapRegion2.initScene): the
     * first queued task runs until it is ready, then its parent takes its place; a failed task
     * drops the rest, as a ConcurrentTask does.
     */
    public static void processTasks() {
        ArrayList<TextNode> tasks = CacheRegistry2.loadedList;
        // Each call looks only at the head: a null entry is dropped, and a task that is not ready
        // stays in place.
        if (tasks.isEmpty()) {
            return;
        }
        TextNode task = tasks.get(0);
        if (task == null) {
            tasks.remove(0);
        } else if (task.isReady()) {
            tasks.remove(0);
            // A finished task with hasText empties the whole queue; otherwise its parent, if any,
            // goes to the front and runs next.
            if (task.hasText) {
                tasks.clear();
            } else if (task.parent != null) {
                tasks.add(0, task.parent);
            }
        }
    }

    public static void swapSong(int loadCount, int totalCount, int failCount, int retryCount) {
        ArrayList<MusicTrack> activeSlots = CacheRegistry2.activeSlots;
        // Needs at least two active slots with a non-null first one; otherwise nothing is queued.
        if (activeSlots.size() <= 1 || activeSlots.get(0) == null) {
            return;
        }
        MusicTrack track = activeSlots.get(0);
        if (track.filter.isPlaying()) {
            MusicTrack secondTrack = activeSlots.get(1);
            if (secondTrack != null && secondTrack.filter.isPlaying()) {
                DownloadChunk store = ClientHelper.store;
                // The counts are stored before the fades are built, which read them back:
                // failCount and loadCount go to the DelayFadeTask wrappers, and retryCount and
                // totalCount go to the FadeTasks.
                CacheRegistry2.loadCount = loadCount;
                CacheRegistry2.totalCount = totalCount;
                CacheRegistry2.failCount = failCount;
                CacheRegistry2.retryCount = retryCount;
                ArrayList<TextNode> loadedList = CacheRegistry2.loadedList;
                TextNode swapTask = new WorkerTask(null, 1);
                swapTask.hint = "SwapSongTask";
                loadedList.add(swapTask);
                ArrayList<TextNode> fadeTasks = new ArrayList<TextNode>();
                FadeTask fadeOut = new FadeTask(1, CacheRegistry2.retryCount, false);
                fadeTasks.add(new DelayFadeTask(fadeOut, CacheRegistry2.failCount));
                fadeTasks.add(new DelayFadeTask(new FadeTask(null, CacheRegistry2.totalCount), CacheRegistry2.loadCount));
                ConcurrentTask concurrentTask = new ConcurrentTask(fadeTasks, 0);
                loadedList.add(concurrentTask);
                ArrayList<MusicTrack> readySlots = CacheRegistry2.readySlots;
                // The ready slots are swapped only when both are non-null; a null first slot
                // leaves them unchanged.
                if (readySlots.get(0) != null) {
                    if (readySlots.get(1) == null) {
                        return;
                    }
                    MusicTrack firstTrack = readySlots.get(0);
                    readySlots.set(0, readySlots.get(1));
                    readySlots.set(1, firstTrack);
                }
            }
        }
    }

}
