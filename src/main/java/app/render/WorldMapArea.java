/*
 * Describes one map area: its names, origin, icon, colour and a list of layers read from a
 * PacketBuffer, plus a tile bounding box. Point queries go through the layers in list order and
 * answer from the first match. The static decode builds a Font from a metrics blob and the sprite
 * data left by TileOverlay.decodeArchive, so decodeArchive must run first. decode then clears that
 * shared data.
 */
package app.render;

import java.util.LinkedList;

public class WorldMapArea {
	public String name;
	public String internalName;
	public int							id;
	public int							mapIconId;
	public int							color;
	public int							opacity;
	public LinkedList<Scene>	layers;
	public PackedPosition				origin;
	public int							minX;
	public int							maxX;
	public int							minY;
	public int							maxY;
	public boolean						visible;

	public WorldMapArea() {
		this.id = -1;
		this.mapIconId = -1;
		this.color = -16777216;
		this.opacity = -1;
		this.origin = null;
		// The minimum bounds start at Integer.MAX_VALUE and the maximum bounds at 0, so
		// containsPoint rejects every point until something widens the box.
		this.minX = Integer.MAX_VALUE;
		this.maxX = 0;
		this.minY = Integer.MAX_VALUE;
		this.maxY = 0;
		this.visible = false;
	}

	// Builds a font from the sprite data decoded by TileOverlay.decodeArchive, then releases that data.
	public static Font decode(final byte[] data) {
		// A null blob returns before the shared sprite data is cleared.
		if (data == null) {
			return null;
		}
		final int[] xOffsets = CacheFileNames.xOffsets;
		final int[] yOffsets = CacheFileNames.yOffsets;
		final int[] widths = CacheFileNames.widths;
		final int[] heights = MidiUtil.scratch;
		final byte[][] pixels = CacheFiles.spritePixels;
		Font font = new Font();
		font.pixels = new byte[256][];
		font.ascent = 0;
		font.xOffsets = xOffsets;
		font.yOffsets = yOffsets;
		font.widths = widths;
		font.heights = heights;
		font.readMetrics(data);
		// The decoded sprite pixels replace the empty 256-slot array made above.
		font.pixels = pixels;

		int minOffset = Integer.MAX_VALUE;
		int maxOffset = Integer.MIN_VALUE;

		// Assumes each table has at least 256 entries. Zero-height glyphs cannot raise the top,
		// but every glyph can lower the bottom.
		for (int ascii = 0; ascii < 256; ++ascii) {
			if (font.yOffsets[ascii] < minOffset && font.heights[ascii] != 0) {
				minOffset = font.yOffsets[ascii];
			}

			if (font.yOffsets[ascii] + font.heights[ascii] > maxOffset) {
				maxOffset = font.yOffsets[ascii] + font.heights[ascii];
			}
		}

		// For example, ascent 10, highest top offset 2 and lowest bottom 14 give a maxAscent of 8
		// and a maxDescent of 4.
		font.maxAscent = font.ascent - minOffset;
		font.maxDescent = maxOffset - font.ascent;

		// With the shared data cleared, decodeArchive must run again before the next decode.
		CacheFileNames.xOffsets = null;
		CacheFileNames.yOffsets = null;
		CacheFileNames.widths = null;
		MidiUtil.scratch = null;
		CacheFileNames.palette = null;
		CacheFiles.spritePixels = null;

		return font;
	}

	public static final void showMessage(final String message) {
		ModelVisibility.registerEntry(30, "", message, null);
	}

	public final boolean matchesAny(final int x, final int y, final int plane) {
		for (final Scene layer : this.layers) {
			if (layer.isInside(plane, x, y)) {
				return true;
			}
		}

		return false;
	}

	public final boolean containsPoint(final int x, final int y) {
		// Coordinates fall into 64-unit tiles for the box test, so x 130 is tile 2. Division
		// truncates toward zero, so -1 to -63 also land in tile 0.
		final int tileX = x / 64;
		final int tileY = y / 64;
		// Only points inside the box reach the layer test.
		if (tileX >= this.minX && tileX <= this.maxX && tileY >= this.minY && tileY <= this.maxY) {
			for (final Scene layer : this.layers) {
				if (layer.isVisible(x, y)) {
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * Reads, in order: two strings, a packed origin int, an icon int, a colour int only when
	 * hasColor is set, one skipped byte, a visible flag (1 means true), opacity, and a count of up
	 * to 255 layers.
	 */
	public final void read(final PacketBuffer in, final int id, final boolean hasColor) {
		this.id = id;
		this.name = in.readStringRaw();
		this.internalName = in.readStringRaw();
		this.origin = new PackedPosition(in.readInt());
		this.mapIconId = in.readInt();
		if (hasColor) {
			this.color = in.readInt();
		}

		in.readUnsignedByte();
		this.visible = (in.readUnsignedByte() == 1);
		this.opacity = in.readUnsignedByte();
		final int layerCount = in.readUnsignedByte();
		this.layers = new LinkedList<>();

		for (int layerIndex = 0; layerIndex < layerCount; ++layerIndex) {
			Scene layer;
			// Each layer starts with a type code that findByCode matches to a section type. The
			// section type's id picks the layer class, and an id outside 0 to 3 throws.
			switch (((WorldMapSectionType) TlsSocket.findByCode(new WorldMapSectionType[] { WorldMapSectionType.WORLDMAPSECTIONTYPE3, WorldMapSectionType.WORLDMAPSECTIONTYPE1, WorldMapSectionType.WORLDMAPSECTIONTYPE0, WorldMapSectionType.WORLDMAPSECTIONTYPE2 }, in.readUnsignedByte())).id) {
				case 0:
					layer = new MapZone2(0);
					break;
				case 1:
					layer = new TileGroup();
					break;
				case 2:
					layer = new MapZone2(1);
					break;
				case 3:
					layer = new MapZone();
					break;
				default:
					throw new IllegalStateException("");
			}

			// The layer reads its own data from the same stream.
			layer.writeTo(in);
			this.layers.add(layer);
		}

		// Clippers are set only after every layer has been read.
		for (final Scene layer : this.layers) {
			layer.setClipper(this);
		}
	}

	public final PackedPosition getLayerAt(final int x, final int y) {
		for (final Scene layer : this.layers) {
			// Returns the tile of the first visible layer, even if later layers also match.
			if (layer.isVisible(x, y)) {
				return layer.getTile(x, y);
			}
		}

		return null;
	}

	public final int[] getLayerArray(final int x, final int y, final int plane) {
		for (final Scene layer : this.layers) {
			if (layer.isInside(plane, x, y)) {
				return layer.getFaceIndices(plane, x, y);
			}
		}

		return null;
	}
}
