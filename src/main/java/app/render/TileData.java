/*
 * Holds a tile's luma, two chroma and alpha block arrays with offsets, indices, size and a dirty
 * flag; its static caches and scratch buffer are shared by all tiles.
 */
package app.render;

public final class TileData extends LinkedNode {

	public static final NodeCache blockCache = new NodeCache(64, 0);
	public static DownloadChunk pixelCache;
	public int[] offsets;
	public short[] lumaBlock;
	public short[] chromaBlockU;
	public short[] chromaBlockV;
	public short[] alphaBlock;
	public int[] indices;
	public int tileSize;
	public static int[] scratchBuffer;
	public boolean dirty;
	public static DownloadChunk textureCache;

}
