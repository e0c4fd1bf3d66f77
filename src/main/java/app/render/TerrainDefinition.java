/*
 * Holds one flag and four signed bytes that read decodes and apply copies into a
 * ConfigDefinition2. The static load fetches a model loader by id through a cache.
 */
package app.render;

public final class TerrainDefinition extends Component {
    public boolean hasFlag;
    public byte valueA;
    public byte valueB;
    public byte valueC;
    public byte valueD;

    /**
     * Returns null while the id's status is not 0; a hit comes from the cache, and only a non-null
     * load is cached, so a failed load is tried again next time.
     */
    public static AsyncModelLoader load(int id) {
        if (SampleRecorder.pollStatus(id) != 0) {
            return null;
        }

        AsyncModelLoader cached = (AsyncModelLoader)Model2.largeCache.get(id);
        if (cached != null) {
            return cached;
        }

        AsyncModelLoader loaded = CacheDirectory.load(Model2.sourceA, Model2.sourceB, id);
        if (loaded != null) {
            Model2.largeCache.put(loaded, id);
        }

        return loaded;
    }

    @Override
    public final void apply(ConfigDefinition2 target) {
        target.flag = hasFlag;
        target.typeA = valueA;
        target.typeB = valueB;
        target.typeC = valueC;
        target.typeD = valueD;
    }

    @Override
    public final void read(ByteReader buf) {
        // Only a stored 1 counts as true; the four bytes follow signed, and apply copies them
        // unchanged, so read must come first.
        hasFlag = buf.readUnsignedByte() == 1;
        valueA = buf.readSignedByte();
        valueB = buf.readSignedByte();
        valueC = buf.readSignedByte();
        valueD = buf.readSignedByte();
    }
}
