package app.render;

public final class EntityDef extends LinkedNode {

    public static final NodeCache baseModelCache;
    public static final NodeCache modelCache;
    public static final NodeCache animationCache;
    public static DownloadChunk modelLoader;
    public static int loadCounter;
    public String name;
    public String[] extraOptions;
    public short[] colorFrom;
    public short[] colorTo;
    public int tintColor;
    public int rotation;
    public short[] textureFrom;
    public short[] textureTo;
    public int widthScale;
    public int shadowIntensity;
    public String[] options;
    // Inventory actions (opcodes 35-39); options are the ground actions.
    public String[] actionNames;
    // Template this noted form copies its model from (opcode 98), -1 for an unnoted item.
    public int transformId;
    public int minZoom;
    public boolean interactive;
    public boolean castsShadow;
    public int interactType;
    public int contrast;
    public int ambient;
    public int scaleXY;
    public int depth;
    public int lightX;
    public int lightY;
    public int lightZ;
    public int heightOffset;
    public int anchorOffset;
    public int modelVariant;
    public int idleSequence;
    public int nextSequence;
    public int modelId;
    public int modelCount;
    public int[] alternateIds;
    public int[] alternateThresholds;
    public int renderPriority;
    public int elevation;
    public int clipWidth;
    public int clipHeight;
    public int cacheKey;
    public int animationIndex;
    public int scaleX;
    public int scaleY;
    public int scaleZ;
    public int lightAmbient;
    public int lightContrast;
    public int sizeX;
    public int sizeY;
    public int sizeZ;
    public int lightModifier;
    public NodeHashTable animation;
    public int brightness;
    public int shadowModifier;
    public int shadowRadius;
    public int sequenceId;

    static {
        baseModelCache = new NodeCache(64, 0);
        modelCache = new NodeCache(50, 0);
        animationCache = new NodeCache(200, 0);
    }

    /**
     * Returns the (un-animated) base model for this definition at the given size
     * {@code level}, applying the optional scale, recolouration and retexturing
     * lists. When {@code level} selects an alternate model id, that alternate type
     * is resolved instead.
     *
     * @param level requested detail / size level used to pick an alternate model
     * @return the model, or {@code null} if it could not be loaded
     */
    public final Model3 getModel(int level) {
        int modelId = -1;
        if (alternateIds != null && level > 1) {
            for (int i = 0; i < 10; i++) {
                int threshold = alternateThresholds[i];
                if (level >= threshold && threshold != 0) {
                    modelId = alternateIds[i];
                }
            }
            if (modelId != -1) {
                return LocLoader.loadLocType(modelId).getModel(1);
            }
        }
        DownloadChunk loader = modelLoader;
        Model3 model = Model3.load(this.modelId, loader);
        if (model == null) {
            return null;
        }
        if (scaleX != 128 || scaleY != 128 || scaleZ != 128) {
            model.scale(scaleX, scaleY, scaleZ);
        }
        if (colorFrom != null) {
            for (int j = 0; j < colorFrom.length; j++) {
                model.recolor(colorFrom[j], colorTo[j]);
            }
        }
        if (textureFrom != null) {
            for (int i = 0; i < textureFrom.length; i++) {
                model.retexture(textureFrom[i], textureTo[i]);
            }
        }
        return model;
    }

    /**
     * Returns a cached animatable view of the model for this type. The model is
     * resolved (alternate model and size handling as in {@link #getModel(int)}),
     * lit into an {@link AnimatedModel} and cached by its {@code cacheKey}.
     *
     * @param level requested size level
     * @return the cached animated model, or {@code null} if the model could not be loaded
     */
    public final AnimatedModel getModelCached(int level) {
        int modelId = -1;
        if (alternateIds != null && level > 1) {
            for (int i = 0; i < 10; i++) {
                int threshold = alternateThresholds[i];
                if (level >= threshold && threshold != 0) {
                    modelId = alternateIds[i];
                }
            }
            if (modelId != -1) {
                return LocLoader.loadLocType(modelId).getModelCached(1);
            }
        }
        AnimatedModel am = (AnimatedModel) modelCache.get(cacheKey);
        if (am != null) {
            return am;
        }
        DownloadChunk loader = modelLoader;
        Model3 model = Model3.load(this.modelId, loader);
        if (model == null) {
            return null;
        }
        if (scaleX != 128 || scaleY != 128 || scaleZ != 128) {
            model.scale(scaleX, scaleY, scaleZ);
        }
        if (colorFrom != null) {
            for (int j = 0; j < colorFrom.length; j++) {
                model.recolor(colorFrom[j], colorTo[j]);
            }
        }
        if (textureFrom != null) {
            for (int i = 0; i < textureFrom.length; i++) {
                model.retexture(textureFrom[i], textureTo[i]);
            }
        }
        AnimatedModel animatedModel = model.light(lightAmbient + 64, lightContrast + 768, -50, -10, -50);
        animatedModel.cached = true;
        modelCache.put(animatedModel, cacheKey);
        return animatedModel;
    }

    /**
     * Returns the variant of this type that applies at the given size level — this
     * type itself, or the resolved alternate type.
     *
     * @param level requested size level
     * @return the {@link EntityDef} to use
     */
    public final EntityDef getVariant(int level) {
        int modelId = -1;
        if (alternateIds != null && level > 1) {
            for (int i = 0; i < 10; i++) {
                int threshold = alternateThresholds[i];
                if (level >= threshold && threshold != 0) {
                    modelId = alternateIds[i];
                }
            }
            if (modelId != -1) {
                return LocLoader.loadLocType(modelId);
            }
        }
        return this;
    }
}
