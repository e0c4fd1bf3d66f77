package app.render;

import java.util.HashSet;

/**
 * The player's friends and ignore lists, which decide how a chat message is shown, and the raw
 * names read for the ignore list.
 */
public final class ArrayUtil {
	public static final ArrayUtil current = new ArrayUtil();
	public static final ArrayUtil stringCache = current;
	public Predicate enabledLookup;
	public RecordTable visibleLookup = new RecordTable(MenuSlot.defaultSlot);
	public final HashSet names = new HashSet();

	public final void intern(String name, boolean remove) {
		if (remove) {
			names.remove(name);
		} else {
			names.add(name);
		}
	}
}
