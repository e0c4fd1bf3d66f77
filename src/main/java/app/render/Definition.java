package app.render;

/**
 * Builds sprites from what TileOverlay.decodeArchive left in the shared statics.
 */
public class Definition {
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
