package app.render;

import java.util.ArrayList;
import java.util.Iterator;

public final class RequestScheduler extends LinkedNode {
    public static int counter = 0;
    public int x;
    public int y;
    public int width;
    public int height;
    public int depth;
    public int flagA;
    public int flagB;
    public int priority;
    public int flagC;
    public int countA;
    public int countB;
    public int valueA;
    public int valueB;
    public int valueC;

    /**
     * An empty request list does nothing, and current playback is left alone. In abrupt mode
     * everything is reset; otherwise the active slots are walked one by one.
     */
    public static void scheduleRequests(ArrayList requests, int countA, int countB, int retryA, int retryB, boolean abrupt) {
        if (!requests.isEmpty()) {
            CacheRegistry2.pendingQueue.clear();
            CacheRegistry2.loadedList.clear();
            if (!abrupt) {
                // Null slots are removed. Tracks that are not looping are marked as looping and
                // kept. Looping tracks are stopped, silenced and removed. The i-- keeps the next
                // element from being skipped.
                for (int i = 0; i < CacheRegistry2.activeSlots.size(); i++) {
                    MusicTrack track = (MusicTrack)CacheRegistry2.activeSlots.get(i);
                    if (track == null) {
                        CacheRegistry2.activeSlots.remove(i);
                        i--;
                    } else if (!track.looping) {
                        track.looping = true;
                    } else {
                        Synthesizer synth = track.filter;
                        if (synth.activeCount > 0) {
                            --synth.activeCount;
                        }
                        synth.stop();
                        track.filter.clearRegions();
                        track.filter.setVolume(0);
                        CacheRegistry2.activeSlots.remove(i);
                        i--;
                    }
                }
            } else {
                ScriptOps3.resetAll();
            }

            DownloadChunk primary = CacheRegistry2.primaryArchive;

            if (!abrupt) {
                CacheRegistry2.readySlots.clear();
            }

            Iterator it = requests.iterator();
            while (it.hasNext()) {
                MusicTrack track = (MusicTrack)it.next();
                // Requests with trackId or trackIndex of -1 are dropped.
                if (track.trackId != -1 && track.trackIndex != -1) {
                    if (!abrupt) {
                        CacheRegistry2.readySlots.add(track);
                    }
                    CacheRegistry2.pendingQueue.add(track);
                }
            }

            // If nothing was queued, the task list stays empty because it was cleared above.
            if (!CacheRegistry2.pendingQueue.isEmpty()) {
                DownloadChunk task = ClientState.resourceArchive;

                // Mapping: countA is loadCount, countB is failCount, retryA is retryCount and
                // retryB is totalCount.
                CacheRegistry2.loadCount = countA;
                CacheRegistry2.failCount = countB;
                CacheRegistry2.retryCount = retryA;
                CacheRegistry2.totalCount = retryB;

                ArrayList loaded = CacheRegistry2.loadedList;
                TextNode addTask = new WorkerTask(null, 0);
                addTask.hint = "AddRequestTask";
                loaded.add(addTask);

                DownloadChunk primaryArchive = CacheRegistry2.primaryArchive;
                DownloadChunk secondaryArchive = CacheRegistry2.secondaryArchive;
                DownloadChunk sharedArchive = VersionedNode.sharedCache;
                SongLoadTask loadTask = new SongLoadTask(null);
                loadTask.primaryArchive = primaryArchive;
                loadTask.secondaryArchive = secondaryArchive;
                loadTask.sharedArchive = sharedArchive;
                loadTask.hint = "LoadSongTask";
                loaded.add(loadTask);

                ArrayList startTasks = new ArrayList<>();
                int total = CacheRegistry2.totalCount;
                // The start step is timed by totalCount.
                FadeTask startTimer = new FadeTask(0, total, true);
                TextNode startTask = new WorkerTask(startTimer, 2);
                startTask.hint = "StartSongTask";
                startTasks.add(startTask);

                ArrayList active = CacheRegistry2.activeSlots;
                // The start group is delayed by retryCount. The stop group is timed by failCount
                // and delayed by loadCount. The return skips the sequential path below.
                if (!active.isEmpty()) {
                    // Start the new songs and stop the playing ones side by side.
                    ArrayList parallel = new ArrayList<>();
                    ConcurrentTask startGroup = new ConcurrentTask(startTasks, 0);
                    int retry = CacheRegistry2.retryCount;
                    parallel.add(new DelayFadeTask(startGroup, retry));
                    ArrayList stopping = new ArrayList<>();
                    for (MusicTrack track : (ArrayList<MusicTrack>) active) {
                        stopping.add(track);
                    }
                    ConcurrentTask stopGroup = new ConcurrentTask(stopping, 1);
                    int fail = CacheRegistry2.failCount;
                    FadeTask stopTimer = new FadeTask(stopGroup, fail);
                    int load = CacheRegistry2.loadCount;
                    parallel.add(new DelayFadeTask(stopTimer, load));
                    CacheRegistry2.loadedList.add(new ConcurrentTask(parallel, 0));
                    return;
                }

                // With nothing playing, the list waits retryCount and then starts the new songs.
                int retry = CacheRegistry2.retryCount;
                loaded.add(new DelayFadeTask(null, retry));
                loaded.add(new ConcurrentTask(startTasks, 0));
            }
        }
    }

    /**
     * Sorts the world list by column (0 world, 1 players, 2 location, 3 type): the column becomes
     * the first sort key with the order clicked (0 the first arrow, ascending; 1 the second,
     * descending), and the previous first key breaks ties.
     */
    public static void sortWorlds(int column, int order) {
        int[] columns = ScriptCommands.indexTable;
        int[] orders = ScriptCommands.onesTable;
        int at = 0;
        while (columns[at] != column) {
            at++;
        }

        for (; at > 0; at--) {
            columns[at] = columns[at - 1];
            orders[at] = orders[at - 1];
        }

        columns[0] = column;
        orders[0] = order;
        SortMode.quickSort(0, SceneHelper.overlays.length - 1, columns[0], orders[0] == 1, columns[1], orders[1] == 1);
    }

    /**
     * Applies a queued loc change (ObjectEntry.addLocation) now: the loc in its layer's slot goes,
     * countA's loc (none for -1) takes its place, collision flags with them (MapRegion.changeLocation).
     * The loc it replaces is kept in valueA (id, -1 for none), depth (shape) and priority
     * (rotation) so an end delay can put it back. valueB -1 marks the change applied.
     */
    public static void push(RequestScheduler request) {
        SceneRenderer scene = MinimapDrawer.minimapSprite;
        int plane = request.x;
        int x = request.width;
        int y = request.height;
        long key = 0L;
        if (request.y == 0) {
            key = scene.getWallKey(plane, x, y);
        } else if (request.y == 1) {
            Character tile = scene.tiles[plane][x][y];
            key = tile == null || tile.sprite == null ? 0L : tile.sprite.key;
        } else if (request.y == 2) {
            key = scene.getFloorKey(plane, x, y);
        } else if (request.y == 3) {
            key = scene.getDecorKey(plane, x, y);
        }

        request.valueA = -1;
        if (key != 0L) {
            int info = scene.getTileInfo(plane, key, x, y);
            request.valueA = CacheFiles.getIdFromKey(key);
            request.depth = info & 31;
            request.priority = info >> 6 & 3;
        }

        MapRegion.changeLocation(plane, request.y, x, y, request.countA, request.flagB, request.flagA, request.countB);
        request.valueB = -1;
    }

    /**
     * One game tick of a queued loc change. The start delay (valueB) runs down and the change is
     * applied when it is due. The end delay (valueC, -1: the change stays) runs from the same
     * tick; when it ends the replaced loc is put back and the request leaves the queue.
     */
    public final void process() {
        if (this.valueC > 0 && --this.valueC == 0) {
            if (this.valueB < 0) {
                MapRegion.changeLocation(this.x, this.y, this.width, this.height, this.valueA, this.priority, this.depth, -1);
            }
            this.unlink();
            return;
        }

        if (this.valueB > 0) {
            --this.valueB;
        }
        if (this.valueB == 0) {
            push(this);
        }
    }
}
