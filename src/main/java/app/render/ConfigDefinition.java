/*
 * Decodes one definition from a PacketBuffer: a flags byte, an optional version, two longs, a
 * label, two signed bytes, and a counted list that becomes EntryRecords. Static helpers restart on
 * the chosen world's channel, pass a loaded interface group's components to
 * ItemSorter.processSounds, and rescale a packed colour's low seven bits.
 */
package app.render;


import java.util.ArrayList;
import java.util.BitSet;

public final class ConfigDefinition extends LinkedNode {

    public boolean hasValues;
    public boolean hasNames;
    public long hash;
    public byte sizeCode;
    public byte typeCode;
    public int[] values;
    public ArrayList entries;
    public String label = null;
    public static String tag;

    static {
        new BitSet(65536);
    }

    public ConfigDefinition(PacketBuffer buf) {
        hasNames = true;
        // Flag value 1 adds a long to each entry. Flag value 4 adds an explicit version byte, and
        // without it version stays 2, so entries carry no trailing byte.
        int flags = buf.readUnsignedByte();
        if ((flags & 1) != 0) {
            hasValues = true;
        }
        if ((flags & 2) != 0) {
            hasNames = true;
        }
        int version = 2;
        if ((flags & 4) != 0) {
            version = buf.readUnsignedByte();
        }
        this.key = buf.readLong();
        this.hash = buf.readLong();
        this.label = buf.readStringRaw();
        // This boolean is read only to step past it.
        buf.readBoolean();
        this.sizeCode = buf.readSignedByte();
        this.typeCode = buf.readSignedByte();
        int count = buf.readUnsignedShort();
        // A count of zero leaves entries null rather than empty.
        if (count > 0) {
            this.entries = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                EntryRecord e = new EntryRecord();
                // Value field, read and skipped when hasValues is true
                if (hasValues) {
                    buf.readLong();
                }
                // Name field: when hasNames is true
                if (hasNames) {
                    String name = buf.readStringRaw();
                    e.nameKey = new CacheKey(name);
                }
                e.kind = buf.readSignedByte();
                e.index = buf.readUnsignedShort();
                // Extra byte: only when version >= 3
                if (version >= 3) {
                    buf.readBoolean();
                }
                this.entries.add(i, e);
            }
        }
    }

    // Beta and normal worlds keep separate caches: the client starts again (GameStateReset) on the
    // cache channel of the world just chosen, whose flags CacheFiles.changeWorld stored.
    public static void restart() {
        ReleaseChannel.channel = (GameClient.currentWorldFlags & 0x10000) != 0 ? "beta" : null;
        GameStateReset.reset();
    }

    public static final void clearSlot(int index) {
        // Components are passed on only when their group loads; otherwise the call does nothing.
        if (World.interfaceLoader.loadGroup(index)) {
            ItemSorter.processSounds(World.interfaceLoader.components[index], -1);
        }
    }

    public static final int adjustBrightness(int color, int brightness) {
        if (color == -1) return 12345678;
        // Only the low 7 bits are scaled and clamped to 2..126. Bits 7 to 15 are kept and higher
        // bits dropped: 0x1234 at brightness 64 scales 52 to 26, giving 0x121A.
        int hue = (color & 0x7F) * brightness / 128;
        if (hue < 2) {
            hue = 2;
        } else if (hue > 126) {
            hue = 126;
        }
        return (color & 0xFF80) + hue;
    }

    public static boolean isSpecial(int typeMask) {
        return (typeMask >> 22 & 1) != 0;
    }

    public static int encodedLength(String str) {
        // Returns the length plus one.
        return str.length() + 1;
    }
}
