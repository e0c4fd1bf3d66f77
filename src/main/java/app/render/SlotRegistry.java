package app.render;

import java.util.HashMap;

/**
 * Client variables that scripts read and write (ops 42/43 ints, 47..50 strings), and the per-op
 * key bindings of a component.
 */
public final class SlotRegistry {
	public static final SlotRegistry instance = new SlotRegistry();
	public final HashMap values = new HashMap();
	// The older string variables (ops 47/48) are kept apart from the newer ones.
	public final HashMap oldTexts = new HashMap();
	// Per variable id: kept over a logout (FaceLink.resetState drops the others). The flags come
	// from the variables' definitions, which nothing loads yet, so no id is known and every value
	// stays.
	public boolean[] persistent = new boolean[0];

	// An unset or non-int variable reads as -1.
	public final int readInt(int id) {
		Object value = values.get(id);
		return value instanceof Integer ? (Integer) value : -1;
	}

	public final void writeInt(int id, int value) {
		values.put(id, value);
	}

	public final String readText(int id) {
		return (String) oldTexts.get(id);
	}

	public final void writeNamed(int id, String text) {
		oldTexts.put(id, text);
	}

	// An unset or non-string variable reads as "".
	public final String readTextOrNull(int id) {
		Object value = values.get(id);
		return value instanceof String ? (String) value : "";
	}

	public final void writeText(int id, String text) {
		values.put(id, text);
	}

	/**
	 * Binds keys (with their modifier bytes) to op slot 0..9 of the component, or 10 for the select
	 * op. The tables are made on the first binding; binding null to a slot clears it.
	 */
	public static void setKeyBinding(SpriteFrame component, int slot, byte[] keys, byte[] modifiers) {
		if (component.frameBytes == null) {
			if (keys == null) {
				return;
			}
			component.frameBytes = new byte[11][];
			component.maskBytes = new byte[11][];
			component.sequenceIds = new int[11];
			component.frameIndices = new int[11];
		}
		component.frameBytes[slot] = keys;
		component.maskBytes[slot] = modifiers;
	}
}
