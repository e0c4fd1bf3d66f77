/*
 * Describes one 8 by 8 block of tiles inside a map region and decodes it from a byte stream.
 * readTileHeader must run first, because decodeData sizes its layers from the header and checks
 * the body's dimensions and tile coordinates against it. Equality and hashing use only the region
 * size and tile coordinates. getCachedTile separately loads sprite sets by id from the archive
 * through a shared cache.
 */
package app.render;

public final class RegionKey extends MapChunk {

	public static byte[][] tileData;
	public int lod;
	public int seed;
	public int tileX;
	public int tileY;

	/**
	 * Look up the {@link SpriteSet} for the given {@code id}, decoding
	 * and caching it on first access.
	 */
	public static SpriteSet getCachedTile(int id) {
		NodeCache cache = SpriteSet.cache;
		// The id is shifted in int arithmetic before widening to long; id 3 gives key 196608.
		long key = (id << 16);
		SpriteSet cached = (SpriteSet) cache.get(key);
		if (cached != null) {
			return cached;
		}
		// On a miss the archive group is found by the id's decimal text; a missing group (-1),
		// null data or data of one byte or less returns null and caches nothing, so later calls
		// retry.
		String name = String.valueOf(id);
		int fileId = Protocol.archive.getGroupId(name);
		if (fileId != -1) {
			byte[] data = Protocol.archive.getSingleFile(fileId);
			if (data != null && data.length > 1) {
				SpriteSet tile = ChatState.parse(data);
				cache.put(tile, key);
				return tile;
			}
		}
		return null;
	}

	@Override
	public final void decodeData(ByteReader reader) {
		// layerCount comes from readTileHeader and is capped at 4; tileIds always has a single
		// layer, while the other arrays have one per layer.
		this.layerCount = Math.min(this.layerCount, 4);
		this.tileIds = new short[1][64][64];
		this.secondaryTileIds = new short[this.layerCount][64][64];
		this.tileOrientations = new byte[this.layerCount][64][64];
		this.tileSubtypes = new byte[this.layerCount][64][64];
		this.overlays = new TileObject[this.layerCount][64][64][];
		int format = reader.readUnsignedByte();
		// Only format 1 is accepted; any other value throws IllegalStateException with an empty
		// message.
		if (format != 1) {
			throw new IllegalStateException("");
		}
		int regionW = reader.readUnsignedByte();
		int regionH = reader.readUnsignedByte();
		int tx = reader.readUnsignedByte();
		int ty = reader.readUnsignedByte();
		// The body's dimensions and tile coordinates must match the header read earlier, otherwise
		// decoding stops with an exception.
		if (regionW != this.regionWidth || regionH != this.regionHeight
				|| tx != this.tileX || ty != this.tileY) {
			throw new IllegalStateException("");
		}
		// Reads 8 by 8 tiles, x outer, at absolute positions offset by 8 times the tile
		// coordinates; tileX 2 and tileY 5 cover x 16..23 and y 40..47.
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				this.readTile(8 * this.tileX + x, 8 * this.tileY + y, reader);
			}
		}
	}

	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof RegionKey)) {
			return false;
		}
		RegionKey region = (RegionKey) other;
		// Plane, region position and layers are ignored, so chunks from different planes with the
		// same size and tile coordinates are equal.
		return region.regionWidth == this.regionWidth && region.regionHeight == this.regionHeight
				&& region.tileX == this.tileX && region.tileY == this.tileY;
	}

	public final void readTileHeader(ByteReader reader) {
		// Fields must be read in exactly this order; their values feed decodeData's checks and
		// array sizes.
		int format = reader.readUnsignedByte();
		if (format != 1) {
			throw new IllegalStateException("");
		}
		this.plane = reader.readUnsignedByte();
		this.layerCount = reader.readUnsignedByte();
		this.regionX = reader.readUnsignedShort();
		this.regionY = reader.readUnsignedShort();
		this.lod = reader.readUnsignedByte();
		this.seed = reader.readUnsignedByte();
		this.regionWidth = reader.readUnsignedShort();
		this.regionHeight = reader.readUnsignedShort();
		this.tileX = reader.readUnsignedByte();
		this.tileY = reader.readUnsignedByte();
		this.archiveIndex = reader.readSmartOrMinusOne();
		this.archiveId = reader.readSmartOrMinusOne();
	}

	@Override
	public final int hashCode() {
		// Each value takes one byte of the hash, and values above 255 overlap their neighbours,
		// which only affects spread; width 3, height 4, tileX 1 and tileY 2 give 33620995.
		return this.regionWidth | (this.regionHeight << 8)
				| (this.tileX << 16) | (this.tileY << 24);
	}

}
