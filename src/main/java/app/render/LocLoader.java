/*
 * Builds location-type definitions from encoded records and hands out pooled quaternions.
 * loadLocType first looks an id up in EntityDef.baseModelCache. On a miss it fills a new EntityDef
 * with defaults, overlays fields from an opcode stream read out of SpriteSheet.loaderB, and then
 * lets three reference fields pull values from other definitions loaded by recursive calls. A
 * final pass, taken only when SortMode.sorted is false, strips interactive definitions of their
 * menu text, and the finished definition is cached under its id. obtainMatrix pops a reset
 * Quaternion from a shared pool under a lock, or allocates one.
 */
package app.render;

public final class LocLoader
{

    /**
     * Repeated ids get the same cached instance; the first call for an id pays for decoding and
     * for any referenced definitions, which are cached by their own calls.
     */
    public static EntityDef loadLocType(int i)
    {
        long key;
        // The int id is widened to a long key; the same key stores the result at the end, so
        // lookup and store always agree.
        EntityDef entityDef = (EntityDef)EntityDef.baseModelCache.get(key = i);
        if(entityDef != null)
            return entityDef;
        // Asks loaderB for the decoded bytes of id i, with fixed first argument 10; when this
        // returns null no opcodes are read and the defaults below stand.
        byte abyte0[] = SpriteSheet.loaderB.getFileDecoded(10, i, null);
        // Defaults are written before decoding so any field the record omits keeps them; -1 in
        // transformId, sequenceId and nextSequence means no reference, which the checks after
        // decoding rely on.
        entityDef = new EntityDef();
        entityDef.name = "null";
        entityDef.modelCount = 2000;
        entityDef.interactType = 0;
        entityDef.minZoom = 0;
        entityDef.heightOffset = 0;
        entityDef.rotation = 0;
        entityDef.scaleXY = 0;
        entityDef.renderPriority = 0;
        entityDef.shadowIntensity = 1;
        entityDef.lightModifier = -1;
        entityDef.brightness = -1;
        entityDef.shadowModifier = -1;
        entityDef.interactive = false;
        // Five menu slots filled by opcodes 30 to 34; unless overwritten, slot 2 reads "Take".
        entityDef.options = (new String[] {
            null, null, "Take", null, null
        });
        // Five slots filled by opcodes 35 to 39; slot 4 defaults to "Drop".
        entityDef.actionNames = (new String[] {
            null, null, null, null, "Drop"
        });
        entityDef.sizeX = -2;
        entityDef.sizeY = -1;
        entityDef.sizeZ = -1;
        entityDef.elevation = 0;
        entityDef.ambient = -1;
        entityDef.contrast = -1;
        entityDef.tintColor = 0;
        entityDef.depth = -1;
        entityDef.widthScale = -1;
        entityDef.lightX = -1;
        entityDef.lightY = -1;
        entityDef.lightZ = -1;
        entityDef.modelVariant = -1;
        entityDef.clipWidth = -1;
        entityDef.transformId = -1;
        entityDef.scaleX = 128;
        entityDef.scaleY = 128;
        entityDef.scaleZ = 128;
        entityDef.lightAmbient = 0;
        entityDef.lightContrast = 0;
        entityDef.shadowRadius = 0;
        entityDef.anchorOffset = 0;
        entityDef.castsShadow = false;
        entityDef.animationIndex = -1;
        entityDef.sequenceId = -1;
        entityDef.idleSequence = -1;
        entityDef.nextSequence = -1;
        // Keeps the id on the definition itself, matching the cache key.
        entityDef.cacheKey = i;
        if(abyte0 != null)
        {
            PacketBuffer packetBuffer = new PacketBuffer(abyte0);
            int opcode;
            // Opcode 0 ends the record. Each other opcode is followed only by its own payload, so
            // each branch must read exactly the bytes its opcode carries, or every later opcode is
            // read from the wrong offset. Opcodes 11, 16 and 65 carry no payload and only set a
            // field.
            while((opcode = packetBuffer.readUnsignedByte()) != 0)
                if(opcode == 1)
                    entityDef.modelId = packetBuffer.readUnsignedShort();
                else if(opcode == 2)
                    entityDef.name = packetBuffer.readStringRaw();
                else if(opcode == 4)
                    entityDef.modelCount = packetBuffer.readUnsignedShort();
                else if(opcode == 5)
                    entityDef.interactType = packetBuffer.readUnsignedShort();
                else if(opcode == 6)
                    entityDef.minZoom = packetBuffer.readUnsignedShort();
                else if(opcode == 7)
                {
                    // Turns the unsigned 16-bit value into a signed one: 65535 becomes -1 and
                    // 32768 becomes -32768, while 0 to 32767 stay as read.
                    entityDef.rotation = packetBuffer.readUnsignedShort();
                    if(entityDef.rotation > 32767)
                        entityDef.rotation -= 65536;
                } else
                if(opcode == 8)
                {
                    // Same sign conversion as for rotation, e.g. 40000 becomes -25536.
                    entityDef.scaleXY = packetBuffer.readUnsignedShort();
                    if(entityDef.scaleXY > 32767)
                        entityDef.scaleXY -= 65536;
                } else
                if(opcode == 9)
                {
                    // The string is read and discarded only to move past it.
                    packetBuffer.readStringRaw();
                } else
                if(opcode == 11)
                    entityDef.renderPriority = 1;
                else
                if(opcode == 12)
                    entityDef.shadowIntensity = packetBuffer.readInt();
                else
                if(opcode == 13)
                    entityDef.lightModifier = packetBuffer.readUnsignedByte();
                else
                if(opcode == 14)
                    entityDef.brightness = packetBuffer.readUnsignedByte();
                else
                if(opcode == 16)
                    entityDef.interactive = true;
                else
                if(opcode == 23)
                {
                    // Opcode 23 carries a short followed by a byte, read in that order.
                    entityDef.sizeY = packetBuffer.readUnsignedShort();
                    entityDef.elevation = packetBuffer.readUnsignedByte();
                } else
                if(opcode == 24)
                    entityDef.sizeZ = packetBuffer.readUnsignedShort();
                else
                if(opcode == 25)
                {
                    // Opcode 25 likewise carries a short then a byte.
                    entityDef.ambient = packetBuffer.readUnsignedShort();
                    entityDef.tintColor = packetBuffer.readUnsignedByte();
                } else
                if(opcode == 26)
                    entityDef.contrast = packetBuffer.readUnsignedShort();
                else
                if(opcode == 27)
                    entityDef.shadowModifier = packetBuffer.readUnsignedByte();
                else
                if(opcode >= 30 && opcode < 35)
                {
                    // The slot index is opcode minus 30, so opcode 32 overwrites the default
                    // "Take" in slot 2.
                    entityDef.options[opcode - 30] = packetBuffer.readStringRaw();
                    // The text "Hidden", in any letter case, leaves that slot empty instead.
                    if(entityDef.options[opcode - 30].equalsIgnoreCase("Hidden"))
                        entityDef.options[opcode - 30] = null;
                } else
                if(opcode >= 35 && opcode < 40)
                    entityDef.actionNames[opcode - 35] = packetBuffer.readStringRaw();
                else
                if(opcode == 40)
                {
                    // A count byte from 0 to 255 is followed by that many pairs of shorts; a
                    // repeated opcode 40 replaces both arrays.
                    int i1 = packetBuffer.readUnsignedByte();
                    entityDef.colorFrom = new short[i1];
                    entityDef.colorTo = new short[i1];
                    for(int j1 = 0; j1 < i1; j1++)
                    {
                        // Casting to short wraps values above 32767, e.g. 65535 is stored as -1.
                        entityDef.colorFrom[j1] = (short)packetBuffer.readUnsignedShort();
                        entityDef.colorTo[j1] = (short)packetBuffer.readUnsignedShort();
                    }

                } else
                if(opcode == 41)
                {
                    // Same layout as opcode 40, but for texture pairs.
                    int j1 = packetBuffer.readUnsignedByte();
                    entityDef.textureFrom = new short[j1];
                    entityDef.textureTo = new short[j1];
                    for(int k1 = 0; k1 < j1; k1++)
                    {
                        entityDef.textureFrom[k1] = (short)packetBuffer.readUnsignedShort();
                        entityDef.textureTo[k1] = (short)packetBuffer.readUnsignedShort();
                    }

                } else
                if(opcode == 42)
                    entityDef.sizeX = packetBuffer.readSignedByte();
                else
                if(opcode == 65)
                    entityDef.castsShadow = true;
                else
                if(opcode == 75)
                    entityDef.anchorOffset = packetBuffer.readShortSigned();
                else
                if(opcode == 78)
                    entityDef.depth = packetBuffer.readUnsignedShort();
                else
                if(opcode == 79)
                    entityDef.widthScale = packetBuffer.readUnsignedShort();
                else
                if(opcode == 90)
                    entityDef.lightX = packetBuffer.readUnsignedShort();
                else
                if(opcode == 91)
                    entityDef.lightZ = packetBuffer.readUnsignedShort();
                else
                if(opcode == 92)
                    entityDef.lightY = packetBuffer.readUnsignedShort();
                else
                if(opcode == 93)
                    entityDef.modelVariant = packetBuffer.readUnsignedShort();
                else
                if(opcode == 94)
                    packetBuffer.readUnsignedShort();
                else
                if(opcode == 95)
                    entityDef.heightOffset = packetBuffer.readUnsignedShort();
                else
                if(opcode == 97)
                    entityDef.clipWidth = packetBuffer.readUnsignedShort();
                else
                if(opcode == 98)
                    entityDef.transformId = packetBuffer.readUnsignedShort();
                else
                if(opcode >= 100 && opcode < 110)
                {
                    // Both 10-entry arrays are made on the first opcode from 100 to 109. Slot
                    // opcode minus 100 then gets an id and a threshold, and slots never named stay
                    // 0.
                    if(entityDef.alternateIds == null)
                    {
                        entityDef.alternateIds = new int[10];
                        entityDef.alternateThresholds = new int[10];
                    }
                    entityDef.alternateIds[opcode - 100] = packetBuffer.readUnsignedShort();
                    entityDef.alternateThresholds[opcode - 100] = packetBuffer.readUnsignedShort();
                } else
                if(opcode == 110)
                    entityDef.scaleX = packetBuffer.readUnsignedShort();
                else
                if(opcode == 111)
                    entityDef.scaleY = packetBuffer.readUnsignedShort();
                else
                if(opcode == 112)
                    entityDef.scaleZ = packetBuffer.readUnsignedShort();
                else
                if(opcode == 113)
                    entityDef.lightAmbient = packetBuffer.readSignedByte();
                else
                if(opcode == 114)
                    entityDef.lightContrast = packetBuffer.readSignedByte() * 5;
                else
                if(opcode == 115)
                    entityDef.shadowRadius = packetBuffer.readUnsignedByte();
                else
                if(opcode == 139)
                    entityDef.animationIndex = packetBuffer.readUnsignedShort();
                else
                if(opcode == 140)
                    entityDef.sequenceId = packetBuffer.readUnsignedShort();
                else
                if(opcode == 148)
                    entityDef.idleSequence = packetBuffer.readUnsignedShort();
                else
                if(opcode == 149)
                    entityDef.nextSequence = packetBuffer.readUnsignedShort();
                else
                if(opcode == 249)
                    entityDef.animation = Component.readConfig(packetBuffer, entityDef.animation);
        }
        // This runs after all opcodes, so opcode 11 zeroes anchorOffset no matter where opcode 75
        // appears in the record.
        if(entityDef.renderPriority == 1)
            entityDef.anchorOffset = 0;
        // A transform reference takes model, geometry and recolour fields from the definition at
        // transformId. It takes name, interactive and shadowIntensity from the one at clipWidth.
        // Each is loaded through this method.
        if(entityDef.transformId != -1)
        {
            EntityDef transformed = loadLocType(entityDef.transformId);
            EntityDef clipped = loadLocType(entityDef.clipWidth);
            entityDef.modelId = transformed.modelId;
            entityDef.modelCount = transformed.modelCount;
            entityDef.interactType = transformed.interactType;
            entityDef.minZoom = transformed.minZoom;
            entityDef.heightOffset = transformed.heightOffset;
            entityDef.rotation = transformed.rotation;
            entityDef.scaleXY = transformed.scaleXY;
            entityDef.colorFrom = transformed.colorFrom;
            entityDef.colorTo = transformed.colorTo;
            entityDef.textureFrom = transformed.textureFrom;
            entityDef.textureTo = transformed.textureTo;
            entityDef.name = clipped.name;
            entityDef.interactive = clipped.interactive;
            entityDef.shadowIntensity = clipped.shadowIntensity;
            // Set after the renderPriority check above, so anchorOffset keeps its decoded value
            // here.
            entityDef.renderPriority = 1;
        }
        // A sequence reference takes model and geometry from the definition at sequenceId, and
        // nearly all remaining visual and menu fields from the one at animationIndex.
        if(entityDef.sequenceId != -1)
        {
            EntityDef original = loadLocType(entityDef.sequenceId);
            EntityDef alt = loadLocType(entityDef.animationIndex);
            entityDef.modelId = original.modelId;
            entityDef.modelCount = original.modelCount;
            entityDef.interactType = original.interactType;
            entityDef.minZoom = original.minZoom;
            entityDef.heightOffset = original.heightOffset;
            entityDef.rotation = original.rotation;
            entityDef.scaleXY = original.scaleXY;
            entityDef.colorFrom = alt.colorFrom;
            entityDef.colorTo = alt.colorTo;
            entityDef.textureFrom = alt.textureFrom;
            entityDef.textureTo = alt.textureTo;
            entityDef.name = alt.name;
            entityDef.interactive = alt.interactive;
            entityDef.renderPriority = alt.renderPriority;
            entityDef.lightModifier = alt.lightModifier;
            entityDef.brightness = alt.brightness;
            entityDef.shadowModifier = alt.shadowModifier;
            entityDef.sizeY = alt.sizeY;
            entityDef.sizeZ = alt.sizeZ;
            entityDef.depth = alt.depth;
            entityDef.ambient = alt.ambient;
            entityDef.contrast = alt.contrast;
            entityDef.widthScale = alt.widthScale;
            entityDef.lightX = alt.lightX;
            entityDef.lightY = alt.lightY;
            entityDef.lightZ = alt.lightZ;
            entityDef.modelVariant = alt.modelVariant;
            entityDef.shadowRadius = alt.shadowRadius;
            entityDef.options = alt.options;
            entityDef.anchorOffset = alt.anchorOffset;
            // A fresh array is built so that slot 4 can always read "Discard". Slots 0 to 3 copy
            // animationIndex's entries, or stay null when it has none.
            entityDef.actionNames = new String[5];
            if(alt.actionNames != null)
            {
                for(int k1 = 0; k1 < 4; k1++)
                    entityDef.actionNames[k1] = alt.actionNames[k1];

            }
            entityDef.actionNames[4] = "Discard";
            // Whatever animationIndex carried, shadowIntensity ends at 0 for sequence-derived
            // definitions.
            entityDef.shadowIntensity = 0;
        }
        // A next-sequence reference takes model, recolour and renderPriority from nextSequence,
        // and only the name from idleSequence. interactive is forced false, so the stripping pass
        // below never applies to these definitions.
        if(entityDef.nextSequence != -1)
        {
            EntityDef withPriority = loadLocType(entityDef.nextSequence);
            EntityDef base = loadLocType(entityDef.idleSequence);
            entityDef.modelId = withPriority.modelId;
            entityDef.modelCount = withPriority.modelCount;
            entityDef.interactType = withPriority.interactType;
            entityDef.minZoom = withPriority.minZoom;
            entityDef.heightOffset = withPriority.heightOffset;
            entityDef.rotation = withPriority.rotation;
            entityDef.scaleXY = withPriority.scaleXY;
            entityDef.colorFrom = withPriority.colorFrom;
            entityDef.colorTo = withPriority.colorTo;
            entityDef.textureFrom = withPriority.textureFrom;
            entityDef.textureTo = withPriority.textureTo;
            entityDef.renderPriority = withPriority.renderPriority;
            entityDef.name = base.name;
            entityDef.shadowIntensity = 0;
            entityDef.interactive = false;
            entityDef.castsShadow = false;
        }
        // With SortMode.sorted false, interactive definitions lose every option and every action
        // name but slot 4. sizeX returns to -2, shadowRadius to 0, and castsShadow is cleared.
        if(!SortMode.sorted && entityDef.interactive)
        {
            // Only definitions with no transform, sequence or next-sequence reference get the
            // suffix, e.g. a decoded name X becomes "X (Members)".
            if(entityDef.transformId == -1 && entityDef.sequenceId == -1 && entityDef.nextSequence == -1)
                entityDef.name += " (Members)";
            entityDef.castsShadow = false;
            for(int k = 0; k < entityDef.options.length; k++)
                entityDef.options[k] = null;

            for(int j1 = 0; j1 < entityDef.actionNames.length; j1++)
                if(j1 != 4)
                    entityDef.actionNames[j1] = null;

            entityDef.sizeX = -2;
            entityDef.shadowRadius = 0;
            boolean loadAnimation = false;
            if(entityDef.animation != null)
            {
                // Each animation node is unlinked when the FrameSetLoader.loadCharacter entry for
                // its key is enabled; loadAnimation records whether any node stayed.
                entityDef.animation.index = 0;
                for(LinkNode node = entityDef.animation.pollNode(); node != null; node = entityDef.animation.pollNode())
                {
                    if(FrameSetLoader.loadCharacter((int)node.key).enabled)
                        node.unlink();
                    else
                        loadAnimation = true;
                }

                // With no node left, the whole animation is dropped.
                if(!loadAnimation)
                    entityDef.animation = null;
            }
        }
        // The definition is stored only after every step above, so a cache hit never returns a
        // half-built definition.
        EntityDef.baseModelCache.put(entityDef, key);
        return entityDef;
    }

    /**
     * Reads and decrements RecordTable.lastIndex while holding the lock on Quaternion.pool. When
     * lastIndex is 0 there is no pooled instance, so a new Quaternion is made.
     */
    public static Quaternion obtainMatrix()
    {
        synchronized(Quaternion.pool)
        {
            if(RecordTable.lastIndex != 0)
            {
                Quaternion pooled = Quaternion.pool[--RecordTable.lastIndex];
                // Zero x, y and z with w at 1 is the identity rotation, so a reused instance keeps
                // nothing from its last user.
                pooled.z = 0.0F;
                pooled.y = 0.0F;
                pooled.x = 0.0F;
                pooled.w = 1.0F;
                return pooled;
            }
            return new Quaternion();
        }
    }

    public float[] matrixValues;
    public Config cacheRef;




}
