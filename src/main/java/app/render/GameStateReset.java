/*
 * Tears down the client's live session and rebuilds the cache and loader objects so play restarts
 * from the initial game state. reset stops the active envelope and the current request, closes the
 * game connection, stops the loader thread and waits for it to end. It then nulls or clears the
 * static caches, collision maps and world data, and creates a new ResourceLoader,
 * SoundFilterChain, cache files and RequestThread.
 */
package app.render;

import app.net.Connection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class GameStateReset
{
    public static int pendingIndex;
    public static int pendingCount;
    public static int lastCode;
    public static int retryCount;

    public static final Object lock = new Object();

    public static final byte[][] chunkBuffers1000 = new byte[1000][];
    public static final byte[][] chunkBuffers250 = new byte[250][];
    public static final byte[][] chunkBuffers100 = new byte[100][];
    public static final byte[][] chunkBuffers50 = new byte[50][];

    public static final ArrayList bufferSizes = new ArrayList();

    static
    {
        // Clearing first leaves bufferSizes holding exactly the four sizes 100, 5000, 10000 and
        // 30000, in ascending order.
        bufferSizes.clear();
        bufferSizes.add(100);
        bufferSizes.add(5000);
        bufferSizes.add(10000);
        bufferSizes.add(30000);
        new HashMap();
    }

    public static void reset()
    {
        // The envelope is stopped only if it reports itself active, and the current request is
        // marked inactive before the static reference to it is dropped.
        ActiveEnvelope current = ActiveEnvelope.instance;
        if (current.active)
            current.stop();

        CacheRegistry2.loadedList.clear();

        Request request = Requests.current;
        if (request != null)
            request.active = false;
        Requests.current = null;

        Connection connection = GameClient.modeController.connection;
        // The reference is nulled only after close returns, so modeController keeps no closed
        // connection.
        if (connection != null)
        {
            connection.close();
            GameClient.modeController.connection = null;
        }

        RequestThread worker = GameShell.loader;
        if (worker != null)
        {
            // signal the worker thread to stop and wait for it
            try
            {
                synchronized (worker)
                {
                    worker.stopped = true;
                    worker.notifyAll();
                }
                try
                {
                    // join blocks until the old loader thread has ended, so it cannot still be
                    // running while the caches below are nulled and replaced; an interrupt or any
                    // other exception is swallowed and the reset carries on.
                    worker.thread.join();
                }
                catch (InterruptedException ignored)
                {
                }
            }
            catch (Exception ignored)
            {
            }
        }
        // Cleared even when stopping the worker failed, because every exception in that block is
        // swallowed.
        GameShell.loader = null;

        LoadingState.reset();
        StorageConfig.cache = null;
        Client2.lastTarget = null;
        Sprites.icons = null;
        Textures.cache = null;
        ModelStore.entries = null;
        AudioOutput.output = null;
        Regions.data = null;
        Sprites.fonts = null;
        TextAlignment.widgets = null;
        Shared.archiveCache = null;
        TextCache.entries = null;
        MinimapDrawer.minimapSprite.clear();

        for (int i = 0; i < 4; i++)
            GameClient.collisionMaps[i].reset();

        GameClient.worldCache.clear();
        MapRegion2.initScene(0, 0);
        CacheRegistry2.readySlots.clear();
        GameClient.cacheReady = false;
        WorldMapSectionType.clearAll();

        LoadTask task = Loader.task;
        if (task != null)
            task.cancel();

        Connection sessionConnection = WorldMapSectionType.cache.connection;
        if (sessionConnection != null)
            sessionConnection.close();

        TileCache.waitForSignal();

        SoundFilterChain mixer = AudioOutput.mixer;
        if (mixer != null)
            mixer.shutdown();

        Key.clearCache();
        CacheFiles.mainDat = null;
        CacheFiles.mainIdx255 = null;
        IconCache.entries = null;
        Listeners.list.clear();
        CacheFiles.masterIndex = null;
        GameClient.queue.clear();
        GameClient.queueCount = 0;
        WorldMapSectionType.cache = new ResourceLoader();
        AudioOutput.mixer = new SoundFilterChain();

        try
        {
            // An IOException from init is rethrown unchecked, so reset stops here and no master
            // index, loader or initial state is set.
            CacheInitializer.init(ReleaseChannel.channel, (String) BuildInfo.buildType.models);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

        ReferenceCache dataFile = CacheFiles.mainDat;
        ReferenceCache indexFile = CacheFiles.mainIdx255;
        // Reads mainDat and mainIdx255 as they stand after init; both were set to null earlier in
        // this method, so this line must come after the init call.
        CacheFiles.masterIndex = new CacheWriter2(255, dataFile, indexFile, 500000);
        GameShell.loader = new RequestThread();
        Options.instance.loaded = true;
        GameClient.state = LookupTable.initialState;
        MapZone2.setGameState(0);
    }
}
