/*
 * Builds lit models for a definition. buildModel loads the mesh, applies colour and texture swaps
 * and lighting, then caches the result by id. getAnimatedModel takes a copy of that model,
 * optionally poses it on an animation frame, then scales and rotates it. monotonicMillis is a
 * shared clock used across the client.
 */
package app.render;

public final class ObjectDef2 extends LinkedNode {


   public static DownloadChunk defaultStore;
   public static DownloadChunk modelStore;
   public static DownloadChunk animStore;
   public static final NodeCache bigModelCache = new NodeCache(64, 0);
   public static final NodeCache modelCache = new NodeCache(30, 0);


   public int id;
   public int modelId;
   public int definitionGroup;


   public short[] originalColors;
   public short[] replacementColors;
   public short[] textureSrc;
   public short[] textureDst;


   public int resizeX;
   public int resizeY;


   public int rotation;


   public int ambient;
   public int contrast;


   // never runs backwards: a clock set back is absorbed into the offset
   public static final synchronized long monotonicMillis() {
      // E.g. last 1000, now 900 with no earlier offset: the offset grows by 100, so 1000 is
      // returned again rather than 900.
      long millis = System.currentTimeMillis();
      if(millis < CacheFiles.lastMillis) {
         CacheFiles.millisOffset += CacheFiles.lastMillis - millis;
      }

      CacheFiles.lastMillis = millis;
      return millis + CacheFiles.millisOffset;
   }


   public final AnimatedModel getAnimatedModel(int frameIndex) {
      AnimatedModel model = this.buildModel();
      if(model == null) {
         return null;
      }

      AnimatedModel copy;
      // Posing needs both a definition group and a frame index; otherwise an unposed copy is used.
      if(this.definitionGroup != -1 && frameIndex != -1) {
         Model2 definition = DefinitionArchive.getDefinition(this.definitionGroup);
         if(!definition.isCached()) {
             // Each frame entry carries a frame-set id in its high 16 bits and a frame number in
             // its low 16, e.g. 0x00030005 loads set 3 and uses frame 5.
             FrameSetLoader frame = MapRegion3.loadRegion(definition.vertexX[frameIndex] >> 16);
             if (frame == null) {
                copy = model.copy(true);
             } else {
                copy = model.copy(!frame.isOpaque(definition.vertexX[frameIndex] & '\uffff'));
                copy.setFrameSet(frame, definition.vertexX[frameIndex] & '\uffff');
             }
         } else {
            AsyncModelLoader async = TerrainDefinition.load(definition.modelId);
            if (async == null) {
               copy = model.copy(true);
            } else {
               copy = model.copy(!async.loaded);
               copy.setFrame(async, frameIndex);
            }
         }
      } else {
         copy = model.copy(true);
      }

      // 128 on both axes skips scaling; resizeX is applied to x and z, resizeY to y.
      if(this.resizeX != 128 || this.resizeY != 128) {
         copy.scale(this.resizeX, this.resizeY, this.resizeX);
      }

      if(this.rotation != 0) {
         // Only 90, 180 and 270 rotate, by one, two or three quarter turns; any other value leaves
         // the model unrotated.
         if(this.rotation == 90) {
            copy.rotate90();
         }

         if(this.rotation == 180) {
            copy.rotate90();
            copy.rotate90();
         }

         if(this.rotation == 270) {
            copy.rotate90();
            copy.rotate90();
            copy.rotate90();
         }
      }

      return copy;
   }

   public final AnimatedModel buildModel() {
      AnimatedModel model = (AnimatedModel)modelCache.get((long)this.id);
      if(model == null) {
         DownloadChunk cache = modelStore;
         Model3 data = Model3.load(this.modelId, cache);
         if(data == null) {
            return null;
         }

         // Replacement arrays are read in step with their source arrays, so each must be at least
         // as long.
         if(this.originalColors != null) {
            for(int i = 0; i < this.originalColors.length; ++i) {
               data.recolor(this.originalColors[i], this.replacementColors[i]);
            }
         }

         if(this.textureSrc != null) {
            for(int i = 0; i < this.textureSrc.length; ++i) {
               data.retexture(this.textureSrc[i], this.textureDst[i]);
            }
         }

         // With ambient and contrast at 0, this passes 64 and 850.
         model = data.light(this.ambient + 64, this.contrast + 850, -30, -50, -30);
         // Keyed by id, so the recolors and textures applied above are what later callers get
         // for that id.
         modelCache.put(model, (long)this.id);
      }

      return model;
   }
}
