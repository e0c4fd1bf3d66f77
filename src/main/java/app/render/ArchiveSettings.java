/*
 * Static archive settings, plus a helper that queues a music track at the current preference
 * volume.
 */
package app.render;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public abstract class ArchiveSettings {

    public static boolean enabled;
    public static File directory;
    public static final Hashtable fileCache = new Hashtable<>(16);

    public static void sendMessage(int i) {

        // A zero volume or id -1 schedules nothing; otherwise it also flags that requests were
        // scheduled.
        if (TileView.preferences.volume != 0 && i != -1) {
            ArrayList requests = new ArrayList<>();
            requests.add(new MusicTrack(ResourceCache.loader, i, TileView.preferences.volume));
            RequestScheduler.scheduleRequests(requests, 0, 0, 0, 0, true);
            GameClient.requestsScheduled = true;
        }
    }

}
