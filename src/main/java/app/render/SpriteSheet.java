/*
 * Carries frames, offsets and a frame count, with a shared default NodeCache built with (64, 0).
 */
package app.render;

public final class SpriteSheet extends CacheNodeBase {
    public static final NodeCache defaultPalette;
    public static DownloadChunk loaderA, loaderB;

    public Object[][] frames;
    public int[][] offsets;
    public int frameCount;

    static {
        defaultPalette = new NodeCache(64, 0);
    }
}
