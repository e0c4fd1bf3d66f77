/*
 * Loads Definitions by id through the node cache. It also holds an int level and a long key that
 * it reads from a ByteReader and attaches to a Node's link table as a LongNode under the int key.
 */
package app.render;

public final class VersionedNode extends Component {
    public static DownloadChunk sharedCache;

    public int level;
    public long key;

    /**
     * On a cache miss the group is id >>> 12 and the file is (id >>> 4 & fileMask) + 1; id 8192
     * uses group 2. The Definition is cached even when no bytes come back, left undecoded, so
     * later calls return it without reading again.
     */
    public static Definition loadCached(int id) {
        NodeCache nodeCache = GameClient.nodeCache;
        Definition object = (Definition) nodeCache.get((long) id);
        if (object == null) {
            Archive container = ReleaseChannel.transformCache;
            DownloadChunk cache = Model2.sourceA;
            int fileIndex = id >>> 4 & ArchiveMasks.fileMask;
            int groupId = id >>> 12;
            object = new Definition();
            byte[] bytes = container.getFileDecoded(groupId, fileIndex + 1, null);
            if (bytes != null)
                object.decode(new PacketBuffer(bytes));
            nodeCache.put(object, (long) id);
        }
        return object;
    }

    /**
     * A missing link table is created with size 4. An existing entry under the same key is updated
     * in place when it is a LongNode; any other node is unlinked and replaced by a new LongNode.
     */
    @Override
    public final void attachTo(Node node) {
        int key = level;
        long attr = this.key;
        if (node.links == null)
            node.links = new NodeHashTable(4);
        else {
            LinkNode existing = node.links.findNode(key);
            if (existing != null) {
                if (!(existing instanceof LongNode)) {
                    existing.unlink();
                } else {
                    LongNode longNode = (LongNode) existing;
                    if (longNode.value == attr) {
                        return;
                    }
                    longNode.value = attr;
                    return;
                }
            }
        }
        node.links.addNode(new LongNode(attr), key);
    }

    /**
     * Reads 12 bytes, an int and then a long, in that order.
     */
    @Override
    public final void read(ByteReader reader) {
        level = reader.readInt();
        key = reader.readLong();
    }
}
