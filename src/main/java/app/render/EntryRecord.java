package app.render;

/**
 * One member of a clan channel: display-name key, rank and world.
 */
public final class EntryRecord {
    public CacheKey nameKey;
    public int kind;
    public int index;
}
