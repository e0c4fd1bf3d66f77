package app.render;

/**
 * Plain holder of a placed model's tile position, level, uid and flags.
 */
public final class ObjectEntry {

    /**
     * Static, so one count is shared by all entries.
     */
    public static int entryCount;
    /**
     * The x position.
     */
    public int tileX;
    /**
     * The y position.
     */
    public int tileY;
    /**
     * The z position.
     */
    public int level;
    /**
     * The model for this entry.
     */
    public Model model;
    /**
     * The uid.
     */
    public long uid;
    /**
     * The flags of this entry.
     */
    public int flags;
}
