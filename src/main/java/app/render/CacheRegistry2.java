/*
 * Holds static shared state and has no behaviour of its own: two archive handles, a pending queue,
 * slot and entry lists, and four counters starting at zero. The final collections are created once
 * at class load and are never replaced, so only their contents change.
 */
package app.render;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class CacheRegistry2 {

    public static DownloadChunk primaryArchive;
    public static DownloadChunk secondaryArchive;
    public static ArrayList cachedEntries;
    public static final LinkedList pendingQueue = new LinkedList();
    public static final ArrayList activeSlots = new ArrayList(3);
    public static final ArrayList readySlots = new ArrayList(3);
    public static final ArrayList loadedList = new ArrayList();
    public static final ArrayList unusedList = new ArrayList();
    public static int loadCount = 0;
    public static int failCount = 0;
    public static int retryCount = 0;
    public static int totalCount = 0;
    /** told the id of each track a ClearRequestTask stops */
    public static final ArrayList listeners = new ArrayList();
}
