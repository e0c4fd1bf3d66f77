/*
 * Holds playback settings for a track in a DownloadChunk archive. One constructor looks up the
 * group and file by name and uses volume 255. The other takes the group id and volume directly,
 * with file index 0.
 */
package app.render;

public final class MusicTrack {

   public DownloadChunk archive;
   public int trackId;
   public int trackIndex;
   public int volume;
   public boolean dirty;
   public float gain;
   public MidiSequence owner;
   public boolean muted;
   public boolean looping;
   public boolean visible;
   public Protocol listener;
   public Synthesizer filter;

   public MusicTrack(DownloadChunk archive) {
      this.trackId = archive.getGroupId("scape main");
      this.trackIndex = archive.getFileId(this.trackId, "");
      this.volume = 255;
      this.gain = 0.0F;
      this.muted = false;
      this.looping = false;
      this.archive = archive;
   }

   public MusicTrack(DownloadChunk archive, int trackId, int volume) {
      this.gain = 0.0F;
      this.muted = false;
      this.looping = false;
      this.archive = archive;
      this.trackId = trackId;
      this.trackIndex = 0;
      this.volume = volume;
   }

}
