package app.render;

/**
 * A plain field holder with no behaviour. Its statics are shared by all instances.
 */
public final class SceneState {
    public static String title;

    public long timestamp;
    public int level, flags, tileX, tileY;
    public Model ground, wall, decor;

    public static Font cache;
    public static Raster config;
    public static int seed;
    // Stage handed to the title screen drawer in the title states.
    public static int titleStage;
}
