package app.render;

import app.model.ModelSource;
import java.util.ArrayList;

/**
 * Loads each active track's sequence and the patches and samples its notes use, then starts their
 * background decoding. Not ready while any of that data is still missing, so it is run again.
 */
public final class SongLoadTask extends TextNode {
   /** synthesized effects, Vorbis samples and patches */
   public DownloadChunk primaryArchive;
   public DownloadChunk secondaryArchive;
   public DownloadChunk sharedArchive;
   public ModelSource bank;

   public SongLoadTask(TextNode parent) {
      super(parent);
   }

   @Override
   public final boolean isReady() {
      if (this.bank == null) {
         this.bank = new ModelSource(this.primaryArchive, this.secondaryArchive);
      }

      boolean ready = true;
      try {
         for (MusicTrack track : (ArrayList<MusicTrack>) CacheRegistry2.activeSlots) {
            if (track == null || track.dirty || track.filter == null) {
               continue;
            }

            if (track.owner == null) {
               track.owner = MidiSequence.readSequence(track.archive, track.trackId, track.trackIndex);
               if (track.owner == null) {
                  ready = false;
                  continue;
               }
            }

            if (track.filter.queueNotes(track.owner, this.sharedArchive, this.bank)) {
               track.filter.queueNotesReset();
            } else {
               ready = false;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.setText(e.getMessage());
         return true;
      }

      return ready;
   }
}
