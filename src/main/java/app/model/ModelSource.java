package app.model;

import app.font.FontTableReader;
import app.render.Archive;
import app.render.DownloadChunk;
import app.render.FaceLink;
import app.render.SampleBuffer;
import app.render.SpriteData;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Two uses share this class. As a decoder's state it holds the packed source, the decoded value
 * once there is one, and the lock that decoding runs under. As a sound bank it reads synthesized
 * effects from the primary archive and Vorbis samples from the secondary one, each kept once
 * loaded.
 */
public final class ModelSource {
   public Object source;
   public Object value;
   public final ReentrantLock lock = new ReentrantLock();

   public Object primary;
   public Object secondary;
   public final HashMap samples = new HashMap();
   public final HashMap decoders = new HashMap();

   public ModelSource(Object source, Object value) {
      this.source = source;
      this.value = value;
   }

   /** A sound bank reading effects from primary and Vorbis samples from secondary. */
   public ModelSource(Archive primary, Archive secondary) {
      this.primary = primary;
      this.secondary = secondary;
   }

   /** The synthesized effect in (group, file), or null while its data is not loaded. */
   public final SampleBuffer getSample(int group, int file) {
      Integer key = (group << 16) + file;
      SampleBuffer sample = (SampleBuffer) this.samples.get(key);
      if (sample == null) {
         FontTableReader effect = FontTableReader.parseSynthData((DownloadChunk) this.primary, group, file);
         if (effect == null) {
            return null;
         }

         sample = effect.build();
         this.samples.put(key, sample);
      }

      return sample;
   }

   /**
    * A decoder for the Vorbis sample in (group, file). Its state stays null while the file, or the
    * shared setup in group 0 file 0 that every sample is decoded with, is not loaded, so callers
    * retry later.
    */
   public final FaceLink getDecoder(int group, int file) {
      Integer key = (group << 16) + file;
      FaceLink decoder = (FaceLink) this.decoders.get(key);
      if (decoder == null) {
         Archive archive = (Archive) this.secondary;
         if (!SpriteData.initialized) {
            byte[] setup = archive.getFile(0, 0);
            if (setup != null) {
               SpriteData.readSetup(setup);
            }
         }

         byte[] data = archive.getFile(group, file);
         decoder = new FaceLink();
         if (data != null && SpriteData.initialized) {
            decoder.state = new ModelSource(new SpriteData(data), null);
            this.decoders.put(key, decoder);
         }
      }

      return decoder;
   }
}
