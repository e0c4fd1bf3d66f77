/*
 * Clears the state flags on every entry of CacheRegistry2.readySlots, gives each the passed
 * listener and priority with zero gain, and then hands them to RequestScheduler.scheduleRequests
 * along with CacheRegistry2's four counters; an empty list schedules nothing.
 */
package app.render;

import java.math.BigInteger;
import java.util.ArrayList;

public abstract class CryptoKeys {
	public static final BigInteger modulus =
			new BigInteger("80782894952180643741752986186714059433953886149239752893425047584684715842049");
	public static final BigInteger exponent =
			new BigInteger("7237300117305667488707183861728052766358166655052137727439795191253340127955075499635575104901523446809299097934591732635674173519120047404024393881551683");

	public static void resetEntries(int priority, DownloadChunk listener) {
		ArrayList<MusicTrack> audioEntries = CacheRegistry2.readySlots;
		if (!audioEntries.isEmpty()) {
			// The entries are copied into a fresh list, so the scheduler never receives
			// CacheRegistry2.readySlots itself.
			ArrayList<MusicTrack> sorted = new ArrayList<>();
			for (MusicTrack entry : audioEntries) {
				entry.dirty = false;
				entry.visible = false;
				entry.muted = false;
				entry.looping = false;
				entry.archive = listener;
				entry.volume = priority;
				entry.gain = 0.0F;
				sorted.add(entry);
			}
			RequestScheduler.scheduleRequests(sorted, CacheRegistry2.loadCount, CacheRegistry2.failCount, CacheRegistry2.retryCount, CacheRegistry2.totalCount, false);
		}
	}
}
