package app.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A table index for the find script ops (Call.dispatch 7500-7510): per column, the rows holding
 * each value. The static getAll builds sprites from what TileOverlay.decodeArchive left in the
 * shared statics.
 */
public class Definition extends LinkedNode {
   public HashMap[] columns;

   /**
    * The column count, then per column its value type (see ModeResolver), the number of values,
    * and for each value the value and the ids of the rows that hold it.
    */
   public void decode(ByteReader in) {
      int count = in.readSmartUnsigned();
      this.columns = new HashMap[count];
      for (int c = 0; c < count; ++c) {
         ValueType type = ModeResolver.fromCode(in.readSmartUnsigned());
         int values = in.readSmartUnsigned();
         HashMap column = this.columns[c] = new HashMap();
         for (int v = 0; v < values; ++v) {
            Object value = type.codec.decode(in);
            int rows = in.readSmartUnsigned();
            ArrayList ids = new ArrayList(rows);
            for (int r = 0; r < rows; ++r) {
               ids.add(in.readSmartUnsigned());
            }
            column.put(value, ids);
         }
      }
   }

   // The rows whose column holds the value; null for none or an unknown column.
   public List findMatches(int column, Object value) {
      return column >= 0 && column < this.columns.length ? (List) this.columns[column].get(value) : null;
   }
   // One palette sprite per decoded entry, sharing the palette; the statics are released after.
   public static ModelSprite[] getAll() {
      ModelSprite[] sprites = new ModelSprite[CacheFileNames.spriteCount];
      for (int i = 0; i < CacheFileNames.spriteCount; ++i) {
         ModelSprite sprite = sprites[i] = new ModelSprite();
         sprite.fullWidth = CacheFileNames.maxWidth;
         sprite.fullHeight = ErrorReporter.maxHeight;
         sprite.offsetX = CacheFileNames.xOffsets[i];
         sprite.offsetY = CacheFileNames.yOffsets[i];
         sprite.width = CacheFileNames.widths[i];
         sprite.height = MidiUtil.scratch[i];
         sprite.palette = CacheFileNames.palette;
         sprite.pixels = CacheFiles.spritePixels[i];
      }
      CacheFileNames.xOffsets = null;
      CacheFileNames.yOffsets = null;
      CacheFileNames.widths = null;
      MidiUtil.scratch = null;
      CacheFileNames.palette = null;
      CacheFiles.spritePixels = null;
      return sprites;
   }
}
