package app.render;

public final class ObjectDefinition extends LinkedNode {
    public String name;

    public int varbitId;

    public int varpId;

    public int[] morphIds;

    public String[] modelNames;

    public int minSize;

    public int[] modelIds;

    public int maxEntries;

    public int height;

    public int depth;

    public int lightBias;

    public int offsetX;

    public int offsetY;

    public int radius;

    public static ArchiveStore sharedCache;

    public int opacity;

    public int rotationY;

    public int rotationX;

    public int rotationZ;

    public int ambientStrength;

    public int scaleX;

    public int scaleY;

    public boolean flipX;

    public boolean interactable;

    public boolean ambientOnly;

    public short[] textureIds;

    public int elevation;

    public int tint;

    public short[] retextureSrc;

    public short[] retextureDst;

    public boolean hasAnim;

    public int modelKey;

    public int sizeX;

    public int sizeY;

    public int sizeZ;

    public boolean hasShadow;

    public int[] altModelIds;

    public int id;

    public int modelKind;

    public short[] recolorSrc;

    public short[] recolorDst;

    public NodeHashTable baseColors;

    public int[] palette;

    public static int lastId;

    public static final NodeCache smallCache = new NodeCache(64, 0);

    public static final NodeCache modelCache = new NodeCache(50, 0);

    /**
     * Override ids from c replace the given ids. Returns null when there are no ids, or when any
     * id other than -1 is not yet available, so no partial model is built.
     */
    public final Model3 buildModel(int[] modelIds, Constants c) {
        if (c != null) {
            int[] modelOverride = (int[]) c.modelOverride;
            if (modelOverride != null) {
                modelIds = modelOverride;
            }
        }

        if (modelIds == null) {
            return null;
        }

        boolean modelLoadFailed = false;
        for (int index = 0; index < modelIds.length; index++) {
            int modelId = modelIds[index];
            if (modelId != -1 && !MusicManager.mainHandler.isAvailable(modelId, 0)) {
                modelLoadFailed = true;
            }
        }
        if (modelLoadFailed) {
            return null;
        }

        int modelCount = modelIds.length;
        Model3[] subModels = new Model3[modelCount];
        for (int i = 0; i < modelIds.length; i++) {
            int modelId = modelIds[i];
            ArchiveStore cache = MusicManager.mainHandler;
            Model3 subModel = Model3.load(modelId, cache);
            subModels[i] = subModel;
        }

        Model3 compositeModel;
        // A single model is used as it is. It is wrapped only when its load returned null.
        if (modelCount == 1) {
            compositeModel = subModels[0];
            if (compositeModel == null) {
                compositeModel = new Model3(subModels, modelCount);
            }
        } else {
            compositeModel = new Model3(subModels, modelCount);
        }

        // An override array must be at least as long as recolorSrc. The same applies to textures
        // below.
        if (this.recolorSrc != null) {
            short[] recolorDst = this.recolorDst;
            if (c != null) {
                short[] dstOverride = (short[]) c.recolorOverride;
                if (dstOverride != null) {
                    recolorDst = dstOverride;
                }
            }
            for (int i = 0; i < this.recolorSrc.length; i++) {
                compositeModel.recolor(this.recolorSrc[i], recolorDst[i]);
            }
        }

        if (this.retextureSrc != null) {
            short[] retextureDst = this.retextureDst;
            if (c != null) {
                short[] dstOverride = (short[]) c.textureOverride;
                if (dstOverride != null) {
                    retextureDst = dstOverride;
                }
            }
            for (int i = 0; i < this.retextureSrc.length; i++) {
                compositeModel.retexture(this.retextureSrc[i], retextureDst[i]);
            }
        }

        return compositeModel;
    }

    /**
     * Morphing definitions delegate to the resolved target. Otherwise the alternate model ids are
     * used.
     */
    public final Model3 buildModelFor(Constants constants) {
        if (this.morphIds != null) {
            ObjectDefinition loadedDefinition = this.resolveTarget();
            if (loadedDefinition == null)
                return null;

            Model3 loadedModel = loadedDefinition.buildModelFor(constants);
            return loadedModel;
        }
        return this.buildModel(this.altModelIds, constants);
    }

    /**
     * The morph index comes from the varbit, then the varp, otherwise -1. Any index outside
     * 0..length-2 uses the last entry, so with four ids both 3 and 7 read morphIds[3]. An entry of
     * -1 gives null.
     */
    public final ObjectDefinition resolveTarget() {
        int morphIndex;
        if (this.varbitId != -1) {
            morphIndex = RecentCache.computeBitMask(this.varbitId);
        } else if (this.varpId != -1) {
            morphIndex = BitMasks.buf2[this.varpId];
        } else {
            morphIndex = -1;
        }

        int modelId = 0;
        if (morphIndex >= 0 && morphIndex < this.morphIds.length - 1) {
            modelId = this.morphIds[morphIndex];
        } else {
            modelId = this.morphIds[this.morphIds.length - 1];
        }
        return modelId != -1 ? Mode.loadDefinition(modelId) : null;
    }

    public final AnimatedModel buildSprite(Model2 model, int frame, Model2 frame2, int numTransforms, Constants c) {
        if (this.morphIds != null) {
            ObjectDefinition loadedDefinition = this.resolveTarget();
            if (loadedDefinition == null)
                return null;

            AnimatedModel loadedModel = loadedDefinition.buildSprite(model, frame, frame2, numTransforms, c);
            return loadedModel;
        }

        // c.flags goes above bit 16 of the key. For example, modelKey 300 with flags 2 gives
        // 131372.
        long blendedModelKey = this.modelKey;
        if (c != null) {
            blendedModelKey |= c.flags << 16;
        }

        NodeCache modelCache = ObjectDefinition.modelCache;
        AnimatedModel cachedModel = (AnimatedModel) modelCache.get(blendedModelKey);
        if (cachedModel == null) {
            Model3 resolvedModel = this.buildModel(this.modelIds, c);
            if (resolvedModel == null) {
                return null;
            }
            // The lit base model is built once per key and reused on later calls.
            cachedModel = resolvedModel.build(64 + this.offsetX, 850 + this.offsetY, -30, -50, -30);
            modelCache.put(cachedModel, blendedModelKey);
        }

        AnimatedModel result;
        if (model != null && frame2 != null) {
            result = model.combineWith(cachedModel, frame, frame2, numTransforms);
        } else if (model != null) {
            result = model.transformByFrame(cachedModel, frame);
        } else if (frame2 != null) {
            result = frame2.transformByFrame(cachedModel, numTransforms);
        } else {
            result = cachedModel.copy(true);
        }

        // 128 on both axes skips scaling. Otherwise scaleX is also passed as the third axis.
        if (this.scaleX != 128 || this.scaleY != 128) {
            result.scale(this.scaleX, this.scaleY, this.scaleX);
        }

        return result;
    }
}
