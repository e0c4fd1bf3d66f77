package app.render;

/**
 * A numbered table of member entries; size of them are in use.
 */
public final class EntryTable {
    public int size;
    public EntryRecord[] entries;
}
