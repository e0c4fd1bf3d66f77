/*
 * Decodes one entry record from a packet and copies it into a ConfigDefinition by slot.
 * handleEvent reads a leading byte unless variant is 0, then slot, kind, flags, a skipped long and
 * a name, plus a trailing byte for non-zero variants. render then sets kind, flags and a CacheKey
 * of the name on the EntryRecord already stored at that slot.
 */
package app.render;

public final class VarEntry extends LayoutBase {

	public final int variant;

	public int slot;
	public byte kind;
	public int flags;
	public String name;
	public static int centerX;

	public VarEntry(int variant) {
		this.variant = variant;
	}

	@Override
	public final void handleEvent(PacketBuffer in) {
		switch (variant) {
		default:
			in.readUnsignedByte();
		case 0:
			this.slot = in.readUnsignedShort();
			this.kind = in.readSignedByte();
			this.flags = in.readUnsignedShort();
			in.readLong();
			this.name = in.readCString();
			if (variant == 0)
				break;
			in.readUnsignedByte();
			break;
		}
	}

	@Override
	public final void render(ConfigDefinition map) {
		switch (this.variant) {
		case 0:
			EntryRecord entry = (EntryRecord) map.entries.get(this.slot);

			entry.kind = this.kind;
			entry.index = this.flags;
			entry.nameKey = new CacheKey(name);
			break;
		default:
			entry = (EntryRecord) map.entries.get(this.slot);

			entry.kind = this.kind;
			entry.index = this.flags;
			entry.nameKey = new CacheKey(name);
		}
	}

	/**
	 * Computes 31 * hash + CacheFiles.toByte(c) for each character, written as (hash << 5) - hash,
	 * with int overflow wrapping.
	 */
	public static int hashName(String s) {
		int length = s.length();
		int hash = 0;
		for (int index = 0; index < length; index++) {
			hash = (hash << 5) - hash + CacheFiles.toByte(s.charAt(index));
		}
		return hash;
	}

	public static void refreshState() {
		String account;
		if (GameClient.saveUsername && (account = CacheDirectory.username) != null && account.length() > 0) {
			CacheDirectory.usernameFlag = 1;
		} else {
			CacheDirectory.usernameFlag = 0;
		}
		GlyphRun.sharedSlot.activity.postRedraw();
	}

	public static void applyBounds(MenuEntry entry) {
		WorkerTask2.invokeHandler(entry, 500000, 475000);
	}
}
