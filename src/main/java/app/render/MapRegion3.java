/*
 * Holds an immutable level and an x, y, z position, plus two static services. loadRegion returns a
 * cached FrameSetLoader for a key, or builds one only after every file in that key's group of
 * sourceA, and each sourceB file it names, is present. setDestination builds a MusicTrack request.
 * When logged in it replaces the ready list and resets its counters; otherwise it hands the
 * request to RequestScheduler.
 */
package app.render;

import java.util.ArrayList;
import java.util.List;

public final class MapRegion3 {
	public final int level;
	public final int x;
	public final int y;
	
	public final int z;
	
	public MapRegion3(int level, int x, int y, int z) {
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static FrameSetLoader loadRegion(int key) {
		var cached = (FrameSetLoader) Model2.mediumCache.get(key);
		if (cached != null) {
			return cached;
		}
		var ref = Model2.sourceA;
		var fileIds = ref.getFileIds(key);
		var ok = true;
		var index = Model2.sourceB;
		for (int i = 0; i < fileIds.length; ++i) {

			var entryData = ref.getFile(key, fileIds[i]);
			// An entry's first two bytes form a big-endian file id in sourceB: bytes 0x01 and 0x02
			// name file 258.
			if (entryData == null || index.getFile((entryData[1] & 255) | ((entryData[0] & 255) << 8), 0) == null) {
				ok = false;
			}
		}
		// A missing file or a throwing constructor returns null and caches nothing, so the next
		// call checks again.
		FrameSetLoader region = null;
		if (ok) {
			try {
				region = new FrameSetLoader(ref, index, key);
			} catch (Exception ignored) {
			}
		}
		if (region != null) {
			Model2.mediumCache.put(region, key);
		}
		return region;
	}

	public static void setDestination(int i) {
		// Track -1 while logged out resets the scene with initScene(0, 0); track -1 while logged
		// in does nothing.
		if (i == -1 && !GameClient.loggedIn) {
			MapRegion2.initScene(0, 0);
			return;
		}

		if (i != -1) {
			ArrayList requests = CacheRegistry2.readySlots;
			if (!requests.isEmpty()) {
				MusicTrack loadingRequest = (MusicTrack) requests.get(0);
				// A request for the track already at the head of the list is ignored.
				if (loadingRequest != null && i == loadingRequest.trackId) {
					return;
				}
			}

			// With volume 0 no request is made.
			if (TileView.preferences.volume != 0) {
				ArrayList<MusicTrack> dest = new ArrayList<>();
				dest.add(new MusicTrack(ValueType.registry, i, TileView.preferences.volume));
				if (GameClient.loggedIn) {
					requests.clear();
					requests.addAll(dest);

					DownloadChunk pending = ClientState.pendingArchive;
					CacheRegistry2.loadCount = 0;
					CacheRegistry2.failCount = CacheRegistry2.retryCount = 100;
					CacheRegistry2.totalCount = 0;
				} else {
					RequestScheduler.scheduleRequests(dest, 0, 100, 100, 0, false);
				}
			}
		}
	}

	public static Raster regionCache;
}
