/*
 * A NodeTable of OrderedNodes with room for 400, updated from a record stream by readRecords. The
 * MenuSlot config sets the name length limit for every key the table builds. Each new node stores
 * its insertion index in order, so a sort with no comparator restores arrival order.
 * loadFromArchive separately turns one archive file into a Raster by palette lookup.
 */
package app.render;

public final class RecordTable extends NodeTable {

    public final MenuSlot config;
    public static int lastIndex;

    public RecordTable(MenuSlot config) {
        super(400);
        this.config = config;
    }

    @Override
    public final SortableNode newNode() {
        return new OrderedNode();
    }

    @Override
    public final SortableNode[] newNodeArray(int n) {
        return new OrderedNode[n];
    }

    public final void readRecords(int end, PacketBuffer buf) {
        boolean hasSortOrder;
        OrderedNode node;
        // end is an absolute offset into buf, and records are read until position reaches it.
        while (buf.position < end) {
            int op = buf.readUnsignedByte();
            String normalized = null;
            MenuSlot slot = config;
            // Op 4 carries one name, normalized as CacheKey does with config. An empty result
            // throws; otherwise the raw name goes to ArrayUtil.stringCache.intern and no node
            // changes.
            if (op == 4) {
                String raw = buf.readStringRaw();
                int start = 0;
                int end2 = raw.length();
                while (start < end2 && TextUtil.isWhitespace(raw.charAt(start))) start++;
                while (end2 > start && TextUtil.isWhitespace(raw.charAt(end2 - 1))) end2--;
                int len = end2 - start;
                if (len >= 1) {
                    int max = (slot != null && slot.slot == 1) ? 20 : 12;
                    if (len <= max) {
                        StringBuilder sb = new StringBuilder(len);
                        for (int idx = start; idx < end2; idx++) {
                            char c = raw.charAt(idx);
                            if (!java.lang.Character.isISOControl(c)) {
                                if (!CharFilter.isAllowed(c)) {
                                    boolean same = false;
                                    char[] chars = CacheFiles.charSetA;
                                    for (int j = 0; j < 53; j++) {
                                        if (chars[j] == c) {
                                            same = true;
                                            break;
                                        }
                                    }
                                    if (!same) {
                                        char[] tags = CacheFiles.charSetB;
                                        for (int j = 0; j < 3; j++) {
                                            if (tags[j] == c) {
                                                same = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!same) continue;
                                }
                                char mapped = Logger2.normalize(c);
                                if (mapped != 0) sb.append(mapped);
                            }
                        }
                        if (sb.length() != 0) normalized = sb.toString();
                    }
                }
                if (normalized == null) throw new IllegalStateException();
                ArrayUtil.stringCache.intern(raw, false);
            } else {
                // Every other op carries three names, and bit 0 of the op enables merging by the
                // secondary name.
                hasSortOrder = (op & 1) != 0;
                CacheKey primary = new CacheKey(buf.readStringRaw(), slot);
                CacheKey secondary = new CacheKey(buf.readStringRaw(), slot);
                // The third name is read and discarded.
                buf.readStringRaw();
                if (primary.isValid()) {
                    node = (OrderedNode) get(primary);
                    if (hasSortOrder) {
                        OrderedNode other = (OrderedNode) get(secondary);
                        // A different node owning the secondary name is either removed from the
                        // array, when a node for the primary already exists, or reused as the node
                        // to rekey.
                        if (other != null && node != other) {
                            if (node != null) {
                                removeNode(other);
                            } else {
                                node = other;
                            }
                        }
                    }
                    if (node != null) {
                        // The node is rekeyed in place: its old map entries go, the new keys are
                        // mapped, and a secondary key held by another node is taken from it, as in
                        // addNode.
                        unlink(node);
                        node.key = primary;
                        node.secondaryKey = secondary;
                        byKey.put(primary, node);
                        CacheKey sk = node.secondaryKey;
                        if (sk != null) {
                            SortableNode prev = (SortableNode) byNormalized.put(sk, node);
                            if (prev != null && prev != node) {
                                prev.secondaryKey = null;
                            }
                        }
                    } else {
                        int sortIdx = size;
                        // Once 400 nodes exist, a record with a new primary name is dropped
                        // silently. order takes the array index at insertion, so the first node
                        // gets 0.
                        if (sortIdx < capacity) {
                            node = (OrderedNode) addNode(primary, secondary);
                            node.order = sortIdx;
                        }
                    }
                } else {
                    // A record whose primary name normalizes to nothing throws.
                    throw new IllegalStateException();
                }
            }
        }
    }

    public static Raster loadFromArchive(int id, Archive cache) {
        // A missing file returns null. Otherwise decodeArchive fills static sprite fields and only
        // frame 0 is used.
        byte[] data = cache.getFileDecoded(id, 0, null);
        if (data == null) {
            return null;
        }
        TileOverlay.decodeArchive(data);
        Raster raster = new Raster();
        raster.fullWidth = CacheFileNames.maxWidth;
        raster.fullHeight = ErrorReporter.maxHeight;
        raster.offsetX = CacheFileNames.xOffsets[0];
        raster.offsetY = CacheFileNames.yOffsets[0];
        raster.width = CacheFileNames.widths[0];
        raster.height = MidiUtil.scratch[0];
        // With a 4 by 3 frame this is 12, and each pixel becomes the palette colour at its index
        // byte, so index 3 gives palette[3].
        int pixelCount = raster.height * raster.width;
        byte[] indices = CacheFiles.spritePixels[0];
        raster.pixels = new int[pixelCount];
        for (int i = 0; i < pixelCount; i++) {
            raster.pixels[i] = CacheFileNames.palette[indices[i] & 0xFF];
        }
        // These static fields are cleared after use, so decodeArchive must fill them again before
        // the next load.
        CacheFileNames.widths = null;
        CacheFileNames.xOffsets = null;
        CacheFileNames.yOffsets = null;
        MidiUtil.scratch = null;
        CacheFileNames.palette = null;
        CacheFiles.spritePixels = null;
        return raster;
    }
}
