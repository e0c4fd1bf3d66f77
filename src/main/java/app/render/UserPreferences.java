/*
 * Holds client settings and turns them into bytes and back. The buffer constructor reads a
 * versioned record in which each newer version appends fields, while toBuffer always writes
 * version 10 with every field. values maps hashed string keys to ints in insertion order and holds
 * at most ten entries. setLastIndex and putValue call SpriteBank.saveState after each change.
 */
package app.render;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class UserPreferences {
    public boolean enabled = false;
    public boolean sendPrompt = false;
    public double threshold = 0.8;
    public int volume = 127;
    public int musicVolume = 127;
    public int effectVolume = 127;
    public int lastIndex = -1;
    public String name = null;
    public int version = 1;
    public int extra;
    public final LinkedHashMap values = new LinkedHashMap();
    public boolean autoLogin;
    public boolean remember;
    // Switched by script ops and commands; not written by toBuffer.
    public boolean flagA;
    public boolean flagB;
    public boolean inverseFlag;
    public boolean showFps;
    public boolean roofsHidden;
    public boolean muted;

    public UserPreferences() {
    }

    /**
     * Case-insensitive multiply-by-31 string hash, since (hash << 5) - hash is 31 * hash, wrapping
     * on int overflow: "ab" gives 97 * 31 + 98 = 3105.
     */
    public static int hashKey(String key) {
        String lower = key.toLowerCase();
        int length = lower.length();
        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = lower.charAt(i) + ((hash << 5) - hash);
        }
        return hash;
    }

    /**
     * Cached first; otherwise group 14 of the archive is decoded as opcodes up to 0, where opcode
     * 1 fills the model id, colour and flags. Missing data still yields a default definition,
     * which is cached too.
     */
    public static ItemDefinition loadDefinition(int id) {
        ItemDefinition cached = (ItemDefinition)ItemDefinition.cache.get(id);
        if (cached != null) {
            return cached;
        }

        byte[] data = ItemDefinition.archive.getFileDecoded(14, id, null);
        ItemDefinition def = new ItemDefinition();

        if (data != null) {
            PacketBuffer buf = new PacketBuffer(data);

            while (true) {
                int opcode = buf.readUnsignedByte();
                if (opcode == 0) {
                    break;
                }

                if (opcode == 1) {
                    def.modelId = buf.readUnsignedShort();
                    def.color = buf.readUnsignedByte();
                    def.flags = buf.readUnsignedByte();
                }
            }
        }

        ItemDefinition.cache.put(def, id);
        return def;
    }

    /**
     * Mode 12 when the stored index is below termsVersion; otherwise 10 if either game option is
     * set, else 0. A reset clears the credentials, and an empty username is then filled from the
     * saved name, with hasDefaultUsername telling whether it was.
     */
    public static void refreshSettings(boolean reset) {
        int flags = 0;
        if (TileView.preferences.lastIndex >= GameClient.termsVersion) {
            if (!GameShell.gameInstance.hasPrimaryOption()) {
                if (!GameShell.gameInstance.hasSecondaryOption()) {
                    flags = 0;
                } else {
                    flags = 10;
                }
            } else {
                flags = 10;
            }
        } else {
            flags = 12;
        }

        ItemSorter.setMode(flags);
        if (reset) {
            CacheDirectory.username = "";
            CacheDirectory.password = "";
            FaceLink.pendingCount = 0;
            PinInput.text = "";
        }

        String user = CacheDirectory.username;
        if (user == null || user.length() <= 0) {
            String defaultUser = TileView.preferences.name;
            if (defaultUser != null) {
                CacheDirectory.username = defaultUser;
                GameClient.hasDefaultUsername = true;
            } else {
                GameClient.hasDefaultUsername = false;
            }
        }

        VarEntry.refreshState();
    }

    /**
     * A null array keeps every default; a version above 10 stops after one byte. Fields appear in
     * toBuffer's order: remember from version 2, the version byte from 4 before the map from 3,
     * then the name, enabled, the volumes, lastIndex, sendPrompt and extra.
     */
    public UserPreferences(PacketBuffer buf) {
        if (buf.buffer != null) {
            int version = buf.readUnsignedByte();
            if (version < 0 || version > 10) {
                return;
            }

            if (buf.readUnsignedByte() == 1) {
                this.autoLogin = true;
            }

            if (version > 1) {
                this.remember = buf.readUnsignedByte() == 1;
            }

            if (version > 3) {
                this.version = buf.readUnsignedByte();
            }

            if (version > 2) {
                int entryCount = buf.readUnsignedByte();
                for (int i = 0; i < entryCount; i++) {
                    int key = buf.readInt();
                    int value = buf.readInt();
                    this.values.put(key, value);
                }
            }

            if (version > 4) {
                this.name = buf.readNullableString();
            }

            if (version > 5) {
                this.enabled = buf.readBoolean();
            }

            if (version > 6) {
                // Stored as a whole percent: byte 80 becomes 0.8.
                this.threshold = buf.readUnsignedByte() / 100.0;
                this.volume = buf.readUnsignedByte();
                this.musicVolume = buf.readUnsignedByte();
                this.effectVolume = buf.readUnsignedByte();
            }

            if (version > 7) {
                this.lastIndex = buf.readUnsignedByte();
            }

            if (version > 8) {
                // sendPrompt is true only when the stored byte is 1.
                this.sendPrompt = buf.readUnsignedByte() == 1;
            }

            if (version > 9) {
                this.extra = buf.readInt();
            }
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getMusicVolume() {
        return this.musicVolume;
    }

    public final void setLastIndex(int index) {
        this.lastIndex = index;
        SpriteBank.saveState();
    }

    /**
     * Re-putting a key already present keeps its original place in the map, so the entry dropped
     * is the first one inserted, not the least recently changed.
     */
    public final void putValue(int value, String key) {
        int hash = UserPreferences.hashKey(key);

        // Keep at most ten entries, dropping the oldest one.
        if (this.values.size() >= 10 && !this.values.containsKey(hash)) {
            Iterator it = this.values.entrySet().iterator();
            it.next();
            it.remove();
        }

        this.values.put(hash, value);
        SpriteBank.saveState();
    }

    public final int getValue(String key) {
        int hash = UserPreferences.hashKey(key);
        // A missing key and a stored 0 both read as 0.
        return !this.values.containsKey(hash) ? 0 : (Integer)this.values.get(hash);
    }

    public final String getName() {
        return this.name;
    }

    /**
     * The entry count fits one byte because putValue keeps at most ten entries; a null name is
     * written as an empty C string.
     */
    public final PacketBuffer toBuffer() {
        PacketBuffer buf = new PacketBuffer();
        buf.buffer = ComponentType.takeBuffer(417, true);
        buf.writeByte(10);
        buf.writeByte(this.autoLogin ? 1 : 0);
        buf.writeByte(this.remember ? 1 : 0);
        buf.writeByte(this.version);

        buf.writeByte(this.values.size());
        for (Map.Entry entry : (Set<Map.Entry>) this.values.entrySet()) {
            buf.writeIntBigEndian((Integer)entry.getKey());
            buf.writeIntBigEndian((Integer)entry.getValue());
        }

        String savedName = this.name;
        buf.writeCString(savedName == null ? "" : savedName);

        buf.writeByte(this.enabled ? 1 : 0);
        // Written as a whole percent, truncated toward zero.
        buf.writeByte((int)(this.threshold * 100.0));
        buf.writeByte(this.volume);
        buf.writeByte(this.musicVolume);
        buf.writeByte(this.effectVolume);
        buf.writeByte(this.lastIndex);
        buf.writeByte(this.sendPrompt ? 1 : 0);
        buf.writeIntBigEndian(this.extra);
        return buf;
    }

    public final int getEffectVolume() {
        return this.effectVolume;
    }
}
