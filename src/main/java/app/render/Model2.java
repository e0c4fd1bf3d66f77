package app.render;

import java.util.HashMap;

public final class Model2 extends LinkedNode {

   public static DownloadChunk sourceA;
   public static DownloadChunk sourceB;
   public static final NodeCache smallCache = new NodeCache(64, 0);
   public static final NodeCache mediumCache = new NodeCache(100, 0);
   public static final NodeCache largeCache = new NodeCache(100, 0);
   public int modelId;
   public int boundRadius;
   public int vertexCount;
   public int[] vertexX;
   public int[] vertexY;
   public int[] vertexZ;
   public int[] faceIndices;
   public int[] faceAlpha;
   public boolean hasTexture;
   public boolean[] faceSkip;
   public int startIndex;
   public int endIndex;
   public int offsetX;
   public int offsetY;
   public int offsetZ;
   public HashMap labelMap;
   public int scaleX;
   public int scaleY;
   public int scaleZ;
   public boolean isLoaded;
   // Sequence priority (a new one replaces the current one at the same or a higher value) and
   // how a replayed sequence restarts (1 from the start, 2 only its loop count).
   public int priority;
   public int restartMode;
   // Copied onto the actor (ClientState2.connectionOpen) while this sequence plays.
   public boolean actorFlag;

   public final boolean isCached() {
      return this.modelId >= 0;
   }

   public final AnimatedModel transformByFrame(AnimatedModel model, int frame) {
      if (!this.isCached()) {
         int packed = this.vertexX[frame];
         FrameSetLoader frameSet = MapRegion3.loadRegion(packed >> 16);
         frame = packed & '\uffff';
         if (frameSet == null) {
            return model.copy(true);
         } else {
            AnimatedModel copy = model.copy(!frameSet.isOpaque(frame));
            copy.setFrameSet(frameSet, frame);
            return copy;
         }
      } else {
         AsyncModelLoader loader = TerrainDefinition.load(this.modelId);
         if (loader == null) {
            return model.copy(true);
         } else {
            AnimatedModel copy = model.copy(!loader.loaded);
            copy.setFrame(loader, frame);
            return copy;
         }
      }
   }

   public final AnimatedModel combineWith(AnimatedModel model, int frame, Model2 other, int otherFrame) {
      AnimatedModel result = model.copy(false);
      Skeleton skeleton;
      FrameSetLoader frameSet;
      if (this.isCached()) {
         AsyncModelLoader loader = this.isCached() ? TerrainDefinition.load(this.modelId) : null;
         if (loader == null) {
            return result;
         }

         if (other.isCached() && this.faceSkip == null) {
            result.setFrame(loader, frame);
            return result;
         }

         boolean[] skip = this.faceSkip;
         boolean otherCached = other.isCached();
         Skeleton loaderSkeleton = loader.spriteIndex;
         ReleaseChannel channel = loaderSkeleton.extra;
         if (channel != null) {
            channel.applyTransforms(loader, frame, skip, false);
            if (!otherCached) {
               result.applyReleaseChannel(channel, loader.progress);
            }
         }

         if (loader.loaded) {
            result.applyMarker(loader, frame);
         }

         frameSet = null;
         skeleton = loaderSkeleton;
      } else {
         int packed = this.vertexX[frame];
         skeleton = null;
         frameSet = MapRegion3.loadRegion(packed >> 16);
         frame = packed & '\uffff';
         if (frameSet == null) {
            return other.transformByFrame(model, otherFrame);
         }

         if (!other.isCached() && (this.faceAlpha == null || otherFrame == -1)) {
            result.setFrameSet(frameSet, frame);
            return result;
         }

         if (this.faceAlpha == null || otherFrame == -1) {
            result.setFrameSet(frameSet, frame);
            return result;
         }

         if (!other.isCached()) {
            result.applyFrameSet(frameSet, frame, this.faceAlpha, false);
         }
      }

      if (other.isCached()) {
         AsyncModelLoader otherLoader = other.isCached() ? TerrainDefinition.load(other.modelId) : null;
         if (otherLoader == null) {
            return result;
         }

         skeleton = skeleton == null ? otherLoader.spriteIndex : skeleton;
         boolean[] skip = this.faceSkip;
         ReleaseChannel channel = skeleton.extra;
         if (channel != null) {
            channel.applyTransforms(otherLoader, otherFrame, skip, true);
            result.applyReleaseChannel(channel, otherLoader.progress);
         }
      } else {
         int packed = other.vertexX[otherFrame];
         FrameSetLoader otherFrameSet = MapRegion3.loadRegion(packed >> 16);
         otherFrame = packed & '\uffff';
         if (otherFrameSet == null) {
            return this.transformByFrame(model, frame);
         }

         result.applyFrameSet(otherFrameSet, otherFrame, this.faceAlpha, true);
      }

      // when the other model is cached, this model's frame set is applied last
      if (other.isCached() && frameSet != null) {
         result.applyFrameSet(frameSet, frame, this.faceAlpha, false);
      }

      result.resetBounds();
      return result;
   }

   public final int size() {
      return this.endIndex - this.startIndex;
   }
}
