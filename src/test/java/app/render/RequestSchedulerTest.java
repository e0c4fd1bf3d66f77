package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RequestSchedulerTest {

	Synthesizer synth;

	@Before
	@After
	public void clearSlots() {
		CacheRegistry2.activeSlots.clear();
		CacheRegistry2.readySlots.clear();
		CacheRegistry2.loadedList.clear();
	}

	@Before
	public void setUp() {
		ResourceCache.speed = 22050;
		synth = new Synthesizer();
		CacheRegistry2.cachedEntries = new ArrayList(Arrays.asList(synth));
		CacheRegistry2.primaryArchive = AudioArchive.of(AudioArchive.effect(2, 440, 500, 65535, 65535, 0));
		VersionedNode.sharedCache = AudioArchive.of(null, AudioArchive.patch());
	}

	static MusicTrack track(int volume) {
		return new MusicTrack(AudioArchive.of(AudioArchive.sequence(1, 60, 100, 0, 0, 2000)), 0, volume);
	}

	static ArrayList<Integer> runTasks(Synthesizer synth) {
		ArrayList<Integer> volumes = new ArrayList<>();
		for (int tick = 0; tick < 100 && !CacheRegistry2.loadedList.isEmpty(); tick++) {
			MusicManager.processTasks();
			if (volumes.isEmpty() || volumes.get(volumes.size() - 1) != synth.volume) {
				volumes.add(synth.volume);
			}
		}
		return volumes;
	}

	@Test
	public void schedulesLoadsStartsAndFadesInTrack() {
		MusicTrack track = track(100);
		RequestScheduler.scheduleRequests(new ArrayList(Arrays.asList(track)), 0, 0, 0, 4, false);
		ArrayList<Integer> volumes = runTasks(synth);

		assertTrue(CacheRegistry2.loadedList.isEmpty());
		assertSame(synth, track.filter);
		assertEquals(Arrays.asList(track), CacheRegistry2.activeSlots);
		assertTrue(synth.isPlaying());
		assertTrue(track.dirty);
		assertFalse(track.muted);
		assertEquals(100, (int) track.gain);
		assertEquals(Arrays.asList(256, 25, 50, 75, 100), volumes);
	}

	@Test
	public void swapsTracksWithCrossFadeThenFadesOutAndStops() {
		Synthesizer second = new Synthesizer();
		CacheRegistry2.cachedEntries.add(second);
		MusicTrack first = track(100);
		MusicTrack next = track(60);
		RequestScheduler.scheduleRequests(new ArrayList(Arrays.asList(first, next)), 0, 0, 0, 0, false);
		runTasks(synth);
		assertSame(second, next.filter);
		assertEquals(100, synth.volume);
		assertEquals(0, second.volume);

		MusicManager.swapSong(0, 2, 0, 2);
		ArrayList<Integer> fadeIn = runTasks(second);
		assertEquals(Arrays.asList(next, first), CacheRegistry2.activeSlots);
		assertEquals(Arrays.asList(0, 30, 60), fadeIn);
		assertEquals(0, synth.volume);

		MapRegion2.initScene(0, 3);
		assertEquals(Arrays.asList(60, 40, 20, 0), runTasks(second));
		assertTrue(CacheRegistry2.activeSlots.isEmpty());
		assertFalse(synth.isPlaying());
		assertFalse(second.isPlaying());
		assertEquals(0, second.activeCount);
	}

	@Test
	public void waitsForSongDataAndDropsTracksWithoutOne() {
		RequestScheduler.scheduleRequests(new ArrayList(Arrays.asList(new MusicTrack(CacheRegistry2.primaryArchive, -1, 100))), 0, 0, 0, 0, false);
		assertTrue(CacheRegistry2.loadedList.isEmpty());

		DownloadChunk songs = AudioArchive.of((byte[]) null);
		MusicTrack track = new MusicTrack(songs, 0, 100);
		RequestScheduler.scheduleRequests(new ArrayList(Arrays.asList(track)), 0, 0, 0, 0, false);
		runTasks(synth);
		assertTrue(CacheRegistry2.loadedList.get(0) instanceof SongLoadTask);
		assertFalse(synth.isPlaying());

		byte[] song = AudioArchive.sequence(1, 60, 100, 0, 0, 2000);
		songs.groupData[0] = AudioArchive.container(song, song.length);
		runTasks(synth);
		assertTrue(CacheRegistry2.loadedList.isEmpty());
		assertTrue(synth.isPlaying());
		assertEquals(100, synth.volume);
	}

	@Test
	public void brokenSongEndsTheChain() {
		MusicTrack track = new MusicTrack(AudioArchive.of(new byte[] {8, 0, 1, 0, 96}), 0, 100);
		RequestScheduler.scheduleRequests(new ArrayList(Arrays.asList(track)), 0, 0, 0, 0, false);
		MusicManager.processTasks();
		MusicManager.processTasks();

		assertTrue(CacheRegistry2.loadedList.isEmpty());
		assertFalse(synth.isPlaying());
	}
}
