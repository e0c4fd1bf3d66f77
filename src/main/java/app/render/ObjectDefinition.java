/*
 * Holds decoded definition data for NPC-style entities (models, headModels, widthScale,
 * heightScale) and for locs (modelIds, modelTypes, scale, offset, recolor and retexture lists),
 * and builds renderable models from it through static caches. buildSprite merges, lights and
 * caches an NPC model in npcModelCache and then poses and scales a result for each call.
 * getLitModel and getAnimatedModel cache lit loc models by id, type and orientation; they build
 * them with buildModel(type, orientation), which reads files through cachedModel. When transforms
 * or childIds is set, resolveTarget and resolveChild pick another definition from a varbit or varp
 * value. The static getDefinition decodes a separate ClientState record.
 */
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

    public static DownloadChunk sharedCache;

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

    /**
     * Lit NPC models from buildSprite, keyed by id with the Constants flags shifted above bit 16.
     */
    public static final NodeCache npcModelCache = new NodeCache(50, 0);

    public static DownloadChunk modelArchive;

    /**
     * Source of loc model files for cachedModel and for the readiness checks in isVisibleFor.
     */
    public static DownloadChunk animArchive;

    public static String currentLabel;

    public static final NodeCache locCache;

    /**
     * Loc model files loaded by cachedModel, keyed by file id, plus 65536 for mirrored forms.
     */
    public static final NodeCache modelCache;

    /**
     * Lit loc models from getLitModel, keyed by id, type and orientation.
     */
    public static final NodeCache animatedCache;

    /**
     * Lit loc models from getAnimatedModel; the keys match animatedCache's but the entries are
     * stored separately.
     */
    public static final NodeCache animatedModelCache;

    /**
     * Scratch array that buildModel(int, int) reuses to gather parts before merging them; every
     * call shares it.
     */
    public static final Model3[] groupBuffer;

    // Loc fields as MapZone2.loadDefinition decodes them.
    public int interactType;

    public boolean blocksProjectiles;

    public boolean castsShadow;

    public String[] actions;

    public int itemSupport;

    public int ambientSoundId;

    public int soundDistance;

    public int soundMinDelay;

    public int soundMaxDelay;

    public boolean animationMode;

    public String[] actionNames;

    public boolean rotated;

    public boolean clipped;

    public int scaleHeight;

    public int offsetHeight;

    public boolean mirrored;

    public int contrast;

    public int[] transforms;

    public int[] childIds;

    public int transformVarbit;

    public int transformVarp;

    public int animId;

    public int shadowOffset;

    public int shadowScale;

    public int fogLevel;

    public int[] ambientSoundIds;

    public boolean interactive;

    public NodeHashTable skeleton;

    public int[] modelTypes;

    public short[] recolorFrom;

    public short[] recolorTo;

    public short[] retextureFrom;

    public short[] retextureTo;

    public int mapSceneId;

    public int mapIconId;

    public int wallType;

    public boolean solid;

    public int clipType;

    public int translucency;

    public boolean nonFlatShading;

    public boolean hollow;

    public int diffuseStrength;

    public int ambient;

    // NPC fields as Mode.loadDefinition decodes them.
    public int size;

    public int idleAnimation;

    public int turnLeftAnimation;

    public int turnRightAnimation;

    public int walkAnimation;

    public int walkBackAnimation;

    public int walkLeftAnimation;

    public int walkRightAnimation;

    public int runAnimation;

    public int runBackAnimation;

    public int runLeftAnimation;

    public int runRightAnimation;

    public int crawlAnimation;

    public int crawlBackAnimation;

    public int crawlLeftAnimation;

    public int crawlRightAnimation;

    public int[] models;

    public int[] headModels;

    public boolean minimapVisible;

    public int combatLevel;

    public int widthScale;

    public int heightScale;

    public boolean prioritized;

    public int rotation;

    public boolean clickable;

    public boolean special;

    public int[] headIconArchives;

    public short[] headIconIndices;


    /**
     * Merges model files into one unlit, uncached Model3 and applies this definition's recolors
     * and retextures. A non-null c.modelOverride replaces modelIds, while c.recolorOverride and
     * c.textureOverride replace only the destination lists. Returns null when there are no ids, or
     * when any id other than -1 is not yet ready in MusicManager.mainHandler, so no model is built
     * from a partly downloaded set.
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
            // Every id is checked before any is loaded. Entries of -1 skip this check but are
            // still passed to Model3.load below.
            if (modelId != -1 && !MusicManager.mainHandler.isFileReady(modelId, 0)) {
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
            DownloadChunk cache = MusicManager.mainHandler;
            Model3 subModel = Model3.load(modelId, cache);
            subModels[i] = subModel;
        }

        Model3 compositeModel;
        // A single part is used as the loaded Model3 itself, so the recolors below act on that
        // object. Only when it is null is a merged model built from the one-element array.
        if (modelCount == 1) {
            compositeModel = subModels[0];
            if (compositeModel == null) {
                compositeModel = new Model3(subModels, modelCount);
            }
        } else {
            compositeModel = new Model3(subModels, modelCount);
        }

        // recolorFrom sets which colors change and how many pairs there are. The destination
        // array, from this definition or from c, is read at the same indices, so it needs at least
        // as many entries.
        if (this.recolorFrom != null) {
            short[] recolorDst = this.recolorTo;
            if (c != null) {
                short[] dstOverride = (short[]) c.recolorOverride;
                if (dstOverride != null) {
                    recolorDst = dstOverride;
                }
            }
            for (int i = 0; i < this.recolorFrom.length; i++) {
                compositeModel.recolor(this.recolorFrom[i], recolorDst[i]);
            }
        }

        if (this.retextureFrom != null) {
            short[] retextureDst = this.retextureTo;
            if (c != null) {
                short[] dstOverride = (short[]) c.textureOverride;
                if (dstOverride != null) {
                    retextureDst = dstOverride;
                }
            }
            for (int i = 0; i < this.retextureFrom.length; i++) {
                compositeModel.retexture(this.retextureFrom[i], retextureDst[i]);
            }
        }

        return compositeModel;
    }

    /**
     * Returns the unlit head model. With transforms set, the call passes to the definition
     * resolveTarget picks, possibly through several levels, and yields null when none is picked.
     * Otherwise headModels are merged by buildModel with the same Constants.
     */
    public final Model3 buildModelFor(Constants constants) {
        if (this.transforms != null) {
            ObjectDefinition loadedDefinition = this.resolveTarget();
            if (loadedDefinition == null)
                return null;

            Model3 loadedModel = loadedDefinition.buildModelFor(constants);
            return loadedModel;
        }
        return this.buildModel(this.headModels, constants);
    }

    /**
     * Computes the morph index from a varbit value when transformVarbit is set, else from the varp
     * value in BitMasks.buf2, else -1. Indices 0 to length-2 select their own entry; any other
     * index, -1 included, takes the last entry as the fallback. Example: transforms {10, 20, -1}
     * gives definition 10 for index 0 and 20 for index 1, and null for index 2, 7 or -1, since the
     * id -1 loads nothing. transforms must be non-null.
     */
    public final ObjectDefinition resolveTarget() {
        int morphIndex;
        if (this.transformVarbit != -1) {
            morphIndex = CacheNode2.readBitField(this.transformVarbit);
        } else if (this.transformVarp != -1) {
            morphIndex = BitMasks.buf2[this.transformVarp];
        } else {
            morphIndex = -1;
        }

        int modelId = 0;
        if (morphIndex >= 0 && morphIndex < this.transforms.length - 1) {
            modelId = this.transforms[morphIndex];
        } else {
            modelId = this.transforms[this.transforms.length - 1];
        }
        return modelId != -1 ? Mode.loadDefinition(modelId) : null;
    }

    /**
     * Returns the lit, posed NPC model. With transforms set, the call passes to the morph
     * definition. Otherwise the merged, lit model for this id and c is taken from npcModelCache,
     * or built and stored there, then posed by the given frames and scaled. A null result, from no
     * morph or from files not yet ready, caches nothing, so a later call tries again.
     */
    public final AnimatedModel buildSprite(Model2 model, int frame, Model2 frame2, int numTransforms, Constants c) {
        if (this.transforms != null) {
            ObjectDefinition loadedDefinition = this.resolveTarget();
            if (loadedDefinition == null)
                return null;

            AnimatedModel loadedModel = loadedDefinition.buildSprite(model, frame, frame2, numTransforms, c);
            return loadedModel;
        }

        // Key example: id 5 with c.flags 3 gives 5 | (3 << 16) = 196613, so each flags value gets
        // its own cache entry; without c the key is the id alone.
        long blendedModelKey = this.id;
        if (c != null) {
            blendedModelKey |= c.flags << 16;
        }

        NodeCache modelCache = ObjectDefinition.npcModelCache;
        AnimatedModel cachedModel = (AnimatedModel) modelCache.get(blendedModelKey);
        if (cachedModel == null) {
            Model3 resolvedModel = this.buildModel(this.models, c);
            if (resolvedModel == null) {
                return null;
            }
            // Lighting is done once per key, before caching, with ambient + 64, contrast + 850 and
            // the fixed direction (-30, -50, -30). Later changes to ambient or contrast do not
            // reach entries that are already cached.
            cachedModel = resolvedModel.light(64 + this.ambient, 850 + this.contrast, -30, -50, -30);
            modelCache.put(cachedModel, blendedModelKey);
        }

        AnimatedModel result;
        // With both frame sources, combineWith blends them. With only one, that source transforms
        // the cached model by its own frame value. With neither, a copy of the cached model is
        // used.
        if (model != null && frame2 != null) {
            result = model.combineWith(cachedModel, frame, frame2, numTransforms);
        } else if (model != null) {
            result = model.transformByFrame(cachedModel, frame);
        } else if (frame2 != null) {
            result = frame2.transformByFrame(cachedModel, numTransforms);
        } else {
            result = cachedModel.copy(true);
        }

        // 128 means unscaled. widthScale is passed for both horizontal axes, so x and z scale
        // together.
        if (this.widthScale != 128 || this.heightScale != 128) {
            result.scale(this.widthScale, this.heightScale, this.widthScale);
        }

        return result;
    }

    static {
        locCache = new NodeCache(4096, 0);
        modelCache = new NodeCache(500, 0);
        animatedCache = new NodeCache(30, 0);
        animatedModelCache = new NodeCache(30, 0);
        groupBuffer = new Model3[4];
    }

    /**
     * Returns the ClientState for id from ClientState.stateCache, or decodes file id of group 8 in
     * ClientState.dataArchive. Decoding reads opcode bytes until a 0: 1 and 2 set single
     * characters, 3 the name, 4 the default int, 5 a count followed by int key and string label
     * pairs, and 6 a count followed by int key and int value pairs. Opcodes 5 and 6 both replace
     * count and keys, so the later one in the data decides them.
     */
    public static ClientState getDefinition(int id) {
        ClientState cached = (ClientState) ClientState.stateCache.get((long) id);
        if (cached != null) {
            return cached;
        }
        // Without data the record keeps its defaults, name "null" and count 0, and is still cached
        // below, so the archive is not asked again for this id while that entry stays cached.
        byte[] data = ClientState.dataArchive.getFileDecoded(8, id, null);
        ClientState def = new ClientState();
        def.name = "null";
        def.count = 0;
        if (data != null) {
            ByteReader buffer = new ByteReader(data);
            while (true) {
                int opcode = buffer.readUnsignedByte();
                if (opcode == 0) {
                    break;
                }
                if (opcode == 1) {
                    def.firstChar = (char) buffer.readUnsignedByte();
                } else if (opcode == 2) {
                    def.secondChar = (char) buffer.readUnsignedByte();
                } else if (opcode == 3) {
                    def.name = buffer.readStringRaw();
                } else if (opcode == 4) {
                    def.defaultValue = buffer.readInt();
                } else if (opcode == 5) {
                    int count = buffer.readUnsignedShort();
                    def.count = count;
                    def.keys = new int[count];
                    def.labels = new String[def.count];
                    for (int j = 0; j < def.count; j++) {
                        def.keys[j] = buffer.readInt();
                        def.labels[j] = buffer.readStringRaw();
                    }
                } else if (opcode == 6) {
                    int count = buffer.readUnsignedShort();
                    def.count = count;
                    def.keys = new int[count];
                    def.values = new int[count];
                    for (int j = 0; j < def.count; j++) {
                        def.keys[j] = buffer.readInt();
                        def.values[j] = buffer.readInt();
                    }
                }
            }
        }
        ClientState.stateCache.put(def, id);
        return def;
    }

    /**
     * True when an ambient sound is set. Without childIds, this loc's own ambientSoundId or
     * ambientSoundIds is tested. With childIds, only the child definitions are tested, skipping -1
     * ids, and the first child with a sound returns true.
     */
    public final boolean hasAnyModel() {
        if (childIds == null) {
            return ambientSoundId != -1 || ambientSoundIds != null;
        }
        for (int i = 0; i < childIds.length; i++) {
            int id = childIds[i];
            if (id != -1) {
                ObjectDefinition def = MapZone2.loadDefinition(id);
                if (def.ambientSoundId != -1 || def.ambientSoundIds != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the model files this type needs are ready in animArchive. With modelTypes, only
     * the first entry matching type is checked, and a type with no entry counts as ready. Without
     * modelTypes, type 10 with modelIds set needs every id ready, and every other type counts as
     * ready. Ids are masked to their low 16 bits, the same file cachedModel loads.
     */
    public final boolean isVisibleFor(int type) {
        if (modelTypes != null) {
            for (int i = 0; i < modelTypes.length; i++) {
                if (modelTypes[i] == type) {
                    return animArchive.isFileReady(modelIds[i] & 0xFFFF, 0);
                }
            }
            return true;
        }
        if (modelIds != null && type == 10) {
            boolean ok = true;
            for (int i = 0; i < modelIds.length; i++) {
                ok &= animArchive.isFileReady(modelIds[i] & 0xFFFF, 0);
            }
            return ok;
        }
        return true;
    }

    /**
     * Returns the loc model for a shape type and orientation, fitted to the ground when
     * translucency is 0 or more. The lit model comes from animatedCache, or is built by
     * buildModel(type, orientation) and cached; null means the files were not ready and nothing
     * was cached. An AnimatedModel fits itself through render, while a Model3 has its vertex
     * heights recomputed from heightMap here.
     */
    public final Model getLitModel(int type, int orientation, int[][] heightMap, int x, int y, int z) {
        // Example: id 5, type 10, orientation 2 gives 5120 + 80 + 2 = 5202. This relies on
        // orientation < 8 and type < 128. The shift is done in int before widening to long.
        long key = (id << 10) + (modelTypes == null ? orientation : (type << 3) + orientation);
        Model cached = (Model) animatedCache.get(key);
        Model model;
        if (cached != null) {
            model = cached;
        } else {
            Model3 base = buildModel(type, orientation);
            if (base == null) {
                return null;
            }
            // With nonFlatShading the base is lit in place and cached as is. The copy made below keeps
            // per-call changes out of the cached model.
            if (!nonFlatShading) {
                // Flat lighting uses ambient + 64 and contrast + 768 with the direction (-50, -10,
                // -50).
                cached = base.light(ambient + 64, contrast + 768, -50, -10, -50);
            } else {
                base.lightPitch = (short) (ambient + 64);
                base.lightYaw = (short) (contrast + 768);
                base.applyLighting();
                cached = base;
            }
            animatedCache.put(cached, key);
            model = cached;
        }
        // Only faceTypes gets a fresh array in this copy. Vertices, faces and colors stay shared
        // with the cached model through sharedCopy.
        if (nonFlatShading) {
            Model3 source = (Model3) model;
            Model3 clone = sharedCopy(source);
            if (source.faceTypes != null) {
                clone.faceTypes = new byte[source.faceCount];
                for (int f = 0; f < source.faceCount; f++) {
                    clone.faceTypes[f] = source.faceTypes[f];
                }
            }
            clone.ambient = source.ambient;
            clone.scaleZ = source.scaleZ;
            model = clone;
        }
        // A negative translucency skips ground fitting.
        if (translucency < 0) {
            return model;
        }
        if (model instanceof AnimatedModel) {
            return ((AnimatedModel) model).render(heightMap, x, y, z, true, translucency);
        }
        if (model instanceof Model3) {
            Model3 source = (Model3) model;
            source.computeBounds();
            // Bounds are in world units, 128 to a heightMap cell, so >> 7 gives a cell index; for
            // example minX 300 lies in cell 2.
            int minX = x + source.boundMinX;
            int maxX = x + source.boundMaxX;
            int minZ = z + source.boundMinZ;
            int maxZ = z + source.boundMaxZ;
            // Fitting runs only when the footprint, including the cell past each far edge, lies
            // inside heightMap; maxX 1000 needs index (1000 + 128) >> 7 = 8 to be valid. A model
            // partly off the map is returned unfitted.
            if (minX >= 0 && (maxX + 128 >> 7) < heightMap.length && minZ >= 0 && (maxZ + 128 >> 7) < heightMap[0].length) {
                // Only conform the model to the terrain when the ground under its corners is not flat at height y.
                if (heightMap[minX >> 7][minZ >> 7] != y || heightMap[(maxX + 127) >> 7][minZ >> 7] != y || heightMap[minX >> 7][(maxZ + 127) >> 7] != y || heightMap[(maxX + 127) >> 7][(maxZ + 127) >> 7] != y) {
                    Model3 clone = sharedCopy(source);
                    clone.vertexY = new int[clone.vertexCount];
                    // With translucency 0, every vertex moves by the ground height under it minus
                    // y, so the whole model follows the terrain.
                    if (translucency == 0) {
                        for (int v = 0; v < clone.vertexCount; v++) {
                            clone.vertexY[v] = AnimatedModel.groundHeight(heightMap, x + source.vertexX[v], z + source.vertexZ[v]) + source.vertexY[v] - y;
                        }
                    } else {
                        for (int v = 0; v < clone.vertexCount; v++) {
                            // Otherwise only vertices low on the model move, and less the higher
                            // they sit. elevationProgress is the vertex height relative to
                            // modelScale, scaled by 65536, and the ground offset is weighted by
                            // (translucency - progress) / translucency. Example: translucency 100
                            // and progress 25 move a vertex by 75/100 of (ground - y); progress
                            // 100 or more leaves it in place.
                            int elevationProgress = (-source.vertexY[v] << 16) / model.modelScale;
                            if (elevationProgress < translucency) {
                                int ground = AnimatedModel.groundHeight(heightMap, x + source.vertexX[v], z + source.vertexZ[v]);
                                clone.vertexY[v] = source.vertexY[v] + (ground - y) * (translucency - elevationProgress) / translucency;
                            } else {
                                clone.vertexY[v] = source.vertexY[v];
                            }
                        }
                    }
                    // Normals are recomputed because vertex heights changed; the cached model
                    // keeps its own.
                    clone.refreshNormals();
                    return clone;
                }
                return model;
            }
            return model;
        }
        return model;
    }

    // A model sharing every array and the bounds and light of source; callers replace what they change.
    private static Model3 sharedCopy(Model3 source) {
        Model3 clone = new Model3();
        clone.vertexCount = source.vertexCount;
        clone.priority = source.priority;
        clone.faceCount = source.faceCount;
        clone.vertexX = source.vertexX;
        clone.vertexY = source.vertexY;
        clone.vertexZ = source.vertexZ;
        clone.faceA = source.faceA;
        clone.faceB = source.faceB;
        clone.faceC = source.faceC;
        clone.faceTypes = source.faceTypes;
        clone.faceAlphas = source.faceAlphas;
        clone.faceMaterials = source.faceMaterials;
        clone.faceShading = source.faceShading;
        clone.faceColors = source.faceColors;
        clone.faceTextures = source.faceTextures;
        clone.textureCount = source.textureCount;
        clone.minX = source.minX;
        clone.minY = source.minY;
        clone.minZ = source.minZ;
        clone.sizeX = source.sizeX;
        clone.sizeY = source.sizeY;
        clone.sizeZ = source.sizeZ;
        clone.radius = source.radius;
        clone.bits = source.bits;
        clone.lightPitch = source.lightPitch;
        clone.lightYaw = source.lightYaw;
        return clone;
    }

    /**
     * Works like getLitModel but uses animatedModelCache with the same key formula. It always
     * lights with light(), even when nonFlatShading is set, and lets AnimatedModel.render fit the
     * model to the ground when translucency is 0 or more. Null means the model files were not
     * ready.
     */
    public final AnimatedModel getAnimatedModel(int type, int orientation, int[][] heightMap, int x, int y, int z) {
        long key = (id << 10) + (modelTypes == null ? orientation : (type << 3) + orientation);
        AnimatedModel model = (AnimatedModel) animatedModelCache.get(key);
        if (model == null) {
            Model3 base = buildModel(type, orientation);
            if (base == null) {
                return null;
            }
            model = base.light(ambient + 64, contrast + 768, -50, -10, -50);
            animatedModelCache.put(model, key);
        }
        if (translucency >= 0) {
            model = model.render(heightMap, x, y, z, true, translucency);
        }
        return model;
    }

    /**
     * Builds an unlit loc model for a shape type and orientation. Without modelTypes, only type 10
     * has a model, merged from every entry of modelIds; with modelTypes, the first entry equal to
     * type picks one file. Source arrays are copied only where later steps write them and are
     * shared otherwise. The steps then run in order: the type 4 extra turn, the quarter turn,
     * recolors, retextures, scale and offset. Returns null when no model applies or a file is not
     * ready.
     */
    public final Model3 buildModel(int type, int orientation) {
        Model3 model;
        if (modelTypes == null) {
            if (type != 10) {
                return null;
            }
            if (modelIds == null) {
                return null;
            }
            boolean mirror = rotated;
            if (type == 2 && orientation > 3) {
                mirror = !mirror;
            }
            // Several parts are gathered in groupBuffer and merged; a single part is used directly
            // as the source below.
            int count = modelIds.length;
            model = null;
            for (int i = 0; i < count; i++) {
                model = cachedModel(modelIds[i], mirror);
                if (model == null) {
                    return null;
                }
                if (count > 1) {
                    groupBuffer[i] = model;
                }
            }
            if (count > 1) {
                model = new Model3(groupBuffer, count);
            }
        } else {
            int index = -1;
            for (int i = 0; i < modelTypes.length; i++) {
                if (modelTypes[i] == type) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                return null;
            }
            // > binds tighter than ^, so the model is mirrored when exactly one of rotated and
            // orientation > 3 holds; for example, rotated with orientation 5 is not mirrored.
            boolean mirror = rotated ^ orientation > 3;
            model = cachedModel(modelIds[index], mirror);
            if (model == null) {
                return null;
            }
        }
        // 128 is the identity scale and 0 the identity offset; only other values trigger the
        // copies and steps below.
        boolean scaled = !(scaleX == 128 && scaleHeight == 128 && scaleY == 128);
        boolean offset = !(offsetX == 0 && offsetHeight == 0 && offsetY == 0);
        int flags = Model3.defaultFlags;
        // Vertex arrays are shared with the cached file model only when no step will move a
        // vertex. Any orientation other than 0, including 4 and up, forces a copy.
        boolean unchanged = orientation == 0 && !scaled && !offset;
        boolean colorsDefault = recolorFrom == null;
        boolean texturesDefault = retextureFrom == null;
        Model3 out = new Model3(0);
        out.vertexCount = 0;
        out.faceCount = 0;
        out.textureCount = 0;
        out.dirty = false;
        out.vertexCount = model.vertexCount;
        out.faceCount = model.faceCount;
        out.priority = model.priority;
        if (unchanged) {
            out.vertexX = model.vertexX;
            out.vertexY = model.vertexY;
            out.vertexZ = model.vertexZ;
        } else {
            out.vertexX = new int[out.vertexCount];
            out.vertexY = new int[out.vertexCount];
            out.vertexZ = new int[out.vertexCount];
            for (int v = 0; v < out.vertexCount; v++) {
                out.vertexX[v] = model.vertexX[v];
                out.vertexY[v] = model.vertexY[v];
                out.vertexZ[v] = model.vertexZ[v];
            }
        }
        // Face colors are copied only when recolors will rewrite them. Textures are copied only
        // when retextures are set and the source has textures; otherwise both arrays are shared.
        if (colorsDefault) {
            out.faceColors = model.faceColors;
        } else {
            out.faceColors = new short[out.faceCount];
            for (int f = 0; f < out.faceCount; f++) {
                out.faceColors[f] = model.faceColors[f];
            }
        }
        if (!texturesDefault && model.faceTextures != null) {
            out.faceTextures = new short[out.faceCount];
            for (int f = 0; f < out.faceCount; f++) {
                out.faceTextures[f] = model.faceTextures[f];
            }
        } else {
            out.faceTextures = model.faceTextures;
        }
        out.faceMaterials = model.faceMaterials;
        out.faceA = model.faceA;
        out.faceB = model.faceB;
        out.faceC = model.faceC;
        out.faceTypes = model.faceTypes;
        out.faceAlphas = model.faceAlphas;
        out.faceShading = model.faceShading;
        out.textureCount = model.textureCount;
        out.minX = model.minX;
        out.minY = model.minY;
        out.minZ = model.minZ;
        out.sizeX = model.sizeX;
        out.sizeY = model.sizeY;
        out.sizeZ = model.sizeZ;
        out.radius = model.radius;
        out.bits = model.bits;
        out.ambient = model.ambient;
        out.scaleZ = model.scaleZ;
        out.attenuation = model.attenuation;
        out.scaleX = model.scaleX;
        out.scaleY = model.scaleY;
        out.lightPitch = model.lightPitch;
        out.lightYaw = model.lightYaw;
        // For type 4 at orientations 4 to 7, the model also turns about the vertical axis by the
        // angle at index 256 of the sine and cosine tables, with >> 16 dropping the tables'
        // fixed-point scale, and then shifts by (45, 0, -45). The quarter turn below still applies
        // afterwards.
        if (type == 4 && orientation > 3) {
            int s = Model3.SINE[256];
            int c = Model3.COSINE[256];
            for (int v = 0; v < out.vertexCount; v++) {
                int rx = (out.vertexZ[v] * s + out.vertexX[v] * c) >> 16;
                int rz = (out.vertexZ[v] * c - out.vertexX[v] * s) >> 16;
                out.vertexX[v] = rx;
                out.vertexZ[v] = rz;
            }
            out.refreshNormals();
            out.translate(45, 0, -45);
        }
        // The low two bits give the quarter turn, so 5 acts as 1. A vertex at (x, z) = (10, 20)
        // becomes (20, -10) for 1, (-10, -20) for 2 and (-20, 10) for 3, and normals are refreshed
        // after each turn.
        orientation &= 3;
        if (orientation == 1) {
            for (int v = 0; v < out.vertexCount; v++) {
                int temp = out.vertexX[v];
                out.vertexX[v] = out.vertexZ[v];
                out.vertexZ[v] = -temp;
            }
            out.refreshNormals();
        } else if (orientation == 2) {
            for (int v = 0; v < out.vertexCount; v++) {
                out.vertexX[v] = -out.vertexX[v];
                out.vertexZ[v] = -out.vertexZ[v];
            }
            out.refreshNormals();
        } else if (orientation == 3) {
            for (int v = 0; v < out.vertexCount; v++) {
                int temp = out.vertexZ[v];
                out.vertexZ[v] = out.vertexX[v];
                out.vertexX[v] = -temp;
            }
            out.refreshNormals();
        }
        // Colors are paired by index, so recolorTo must be at least as long as
        // recolorFrom. The same holds for retextureTo.
        if (recolorFrom != null) {
            for (int i = 0; i < recolorFrom.length; i++) {
                out.recolor(recolorFrom[i], recolorTo[i]);
            }
        }
        if (retextureFrom != null) {
            for (int i = 0; i < retextureFrom.length; i++) {
                out.retexture(retextureFrom[i], retextureTo[i]);
            }
        }
        // Scaling comes after the turns, so scaleX and scaleY act on the turned axes. The offset
        // comes last, so it is neither turned nor scaled.
        if (scaled) {
            out.scale(scaleX, scaleHeight, scaleY);
        }
        if (offset) {
            out.translate(offsetX, offsetHeight, offsetY);
        }
        return out;
    }

    // The model file, mirrored when asked, from modelCache or loaded into it; null when it
    // cannot be loaded.
    private static Model3 cachedModel(int id, boolean mirror) {
        // Mirrored forms are keyed 65536 higher so both forms of a file are cached separately;
        // file 1234 mirrored uses key 66770 and still loads file 66770 & 65535 = 1234. The mirror
        // is applied once, before caching, and file ids must stay below 65536.
        if (mirror) {
            id += 65536;
        }
        long key = id;
        Model3 model = (Model3) modelCache.get(key);
        if (model == null) {
            model = Model3.load(id & 65535, animArchive);
            if (model == null) {
                return null;
            }
            if (mirror) {
                model.mirror();
            }
            modelCache.put(model, key);
        }
        return model;
    }

    /**
     * Picks a child definition from childIds the way resolveTarget picks from transforms, but
     * loads it through MapZone2.loadDefinition. Example: childIds {7, -1, 9} gives definition 7
     * for index 0, null for index 1, and definition 9 for index 2 or -1. childIds must be
     * non-null.
     */
    public final ObjectDefinition resolveChild() {
        int index = -1;
        if (transformVarbit != -1) {
            // transformVarbit takes precedence over transformVarp. If neither is set, index stays -1.
            index = CacheNode2.readBitField(transformVarbit);
        } else if (transformVarp != -1) {
            index = BitMasks.buf2[transformVarp];
        }
        int target;
        if (index < 0 || index >= childIds.length - 1) {
            target = childIds[childIds.length - 1];
        } else {
            target = childIds[index];
        }
        return target != -1 ? MapZone2.loadDefinition(target) : null;
    }
}
