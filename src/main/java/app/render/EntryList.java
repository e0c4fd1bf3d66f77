package app.render;

/**
 * Array-backed list of keyed entries; modCount changes on every structural change so iterators
 * can fail fast.
 */
public final class EntryList {
   public KeyedEntry[] entries;
   public int size;
   public int modCount;
}
