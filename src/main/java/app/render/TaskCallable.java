/*
 * Runs as a Callable that turns a PlayerPreferences' sections into a sampled lookup table and
 * files it in the loader's grid; it also holds shared sprite arrays and a frame reset helper.
 */
package app.render;

import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {
   public final AsyncModelLoader loader;
   public final SpriteLayer layer;
   public final Kind kinds;
   public final int type;
   public final PlayerPreferences prefs;
   public static ModelSprite[] sprites;
   // World-list flag sprites ("sl_flags"), loaded on the first world-select draw.
   public static ModelSprite[] pending;

   public TaskCallable(AsyncModelLoader loader, PlayerPreferences prefs, SpriteLayer layer, Kind kind, int idx) {
      this.loader = loader;
      this.prefs = prefs;
      this.layer = layer;
      this.kinds = kind;
      this.type = idx;
   }

   /**
    * Acts only when loadGroup reports success; null components are skipped.
    */
   public static final void resetFrames(int id) {
      if (World.interfaceLoader.loadGroup(id)) {
         SpriteFrame[] frames = World.interfaceLoader.components[id];

         for(int i = 0; i < frames.length; ++i) {
            SpriteFrame frame = frames[i];
            if (frame != null) {
               frame.bottomBound = 0;
               frame.gapSize = 0;
            }
         }
      }

   }

   /**
    * Samples every key from the first to the last section's kind, plus one beyond each end, then
    * drops sections. Example: kinds 10 to 14 fill five slots, lowValue at 9, highValue at 15.
    */
   @Override
   public final Object call() {
      this.prefs.firstKey = this.prefs.sections[0].kind;
      this.prefs.lastKey = this.prefs.sections[this.prefs.getSectionCount() - 1].kind;
      this.prefs.keys = new float[this.prefs.lastKey - this.prefs.firstKey + 1];

      for(int key = this.prefs.firstKey; key <= this.prefs.lastKey; ++key) {
         this.prefs.keys[key - this.prefs.firstKey] = CurveSampler.sample(this.prefs, key);
      }

      this.prefs.lowValue = CurveSampler.sample(this.prefs, this.prefs.firstKey - 1);
      this.prefs.highValue = CurveSampler.sample(this.prefs, this.prefs.lastKey + 1);
      this.prefs.sections = null;
      // SLOT_1 selects secondaryGrid and any other layer primaryGrid.
      PlayerPreferences[][] grid = this.layer == SpriteLayer.SLOT_1 ? this.loader.secondaryGrid : this.loader.primaryGrid;
      grid[this.type][this.kinds.value] = this.prefs;
      return null;
   }
}
