package app.render;

import app.font.FontTableReader;

/**
 * Plays the queued sound effects: GameClient's action queue (sequence frames, script op 3200) and
 * its hit queue (the zone sound packet), each entry an id in the sound-effect archive, a play
 * count, a delay in 20 ms ticks, the loaded effect and a position (range + (y << 8) + (x << 16)
 * in tiles, 0 for heard everywhere).
 */
public final class SoundEffectQueue {

   // One tick of a queue; returns its new count. An effect not yet downloaded is asked for and
   // tried again next tick; once loaded, its leading silence moves into its delay.
   public static int play(int count, int[] ids, int[] loops, int[] delays, Object[] effects, int[] positions) {
      for(int i = 0; i < count; ++i) {
         FontTableReader effect = (FontTableReader)effects[i];
         if(effect == null) {
            effect = FontTableReader.parseSynthData(Attribute.soundArchive, ids[i], 0);
            if(effect == null) {
               continue;
            }

            delays[i] += effect.normalizeOffsets();
            effects[i] = effect;
         }

         if(delays[i] > 0) {
            --delays[i];
            continue;
         }

         // Within range the volume falls by tiles from the player: range 2 plays at 3/3, 2/3 and
         // 1/3 of the effect volume 0, 1 and 2 tiles away, and not at 3.
         int volume = TileView.preferences.effectVolume;
         int position = positions[i];
         if(position != 0) {
            Actor player = SessionData.viewState;
            int range = (position & 255) + 1;
            int distance = Math.max(Math.abs((position >> 16 & 255) - (player.lastMouseX >> 7)), Math.abs((position >> 8 & 255) - (player.lastMouseY >> 7)));
            volume = distance < range ? (range - distance) * volume / range : 0;
         }

         if(volume > 0) {
            SampleBuffer samples = effect.build();
            samples.adjustRate(CacheFileNames.rateConverter);
            Oscillator stream = Oscillator.create(samples, volume);
            if(stream != null) {
               // a count of 0 or 1 plays once
               stream.setLoopCount(Math.max(loops[i] - 1, 0));
               AudioOutput.mixer.addNode(stream);
            }
         }

         --count;
         for(int j = i; j < count; ++j) {
            ids[j] = ids[j + 1];
            loops[j] = loops[j + 1];
            delays[j] = delays[j + 1];
            effects[j] = effects[j + 1];
            positions[j] = positions[j + 1];
         }

         effects[count] = null;
         --i;
      }

      return count;
   }
}
