/*
 * Does two separate jobs. decodeArchive parses a sprite archive whose tables sit at the end of the
 * bytes and whose pixels start at offset 0. It stores the results in static fields of
 * CacheFileNames, MidiUtil, ErrorReporter and CacheFiles, which WorldMapArea.decode later reads
 * and clears. An instance holds a start and an end value read as two ints, and apply sets an int
 * attribute keyed by startValue on a ConfigDefinition2.
 */
package app.render;

public final class TileOverlay extends Component {
	public int	startValue;
	public int	endValue;

	public static void decodeArchive(final byte[] bs) {
		final ByteReader in = new ByteReader(bs);
		// The last two bytes hold the sprite count.
		in.position = bs.length - 2;
		final int groupFileCount = in.readUnsignedShort();
		CacheFileNames.spriteCount = groupFileCount;
		CacheFileNames.xOffsets = new int[groupFileCount];
		CacheFileNames.yOffsets = new int[groupFileCount];
		CacheFileNames.widths = new int[groupFileCount];
		MidiUtil.scratch = new int[groupFileCount];
		CacheFiles.spritePixels = new byte[CacheFileNames.spriteCount][];
		// The footer before the count holds a 2-byte max width, a 2-byte max height and one byte
		// of palette size minus one. Then come four tables with a 2-byte value per sprite. With 3
		// sprites the footer starts 7 + 24 = 31 bytes from the end.
		in.position = bs.length - 7 - CacheFileNames.spriteCount * 8;
		CacheFileNames.maxWidth = in.readUnsignedShort();
		ErrorReporter.maxHeight = in.readUnsignedShort();
		final int paletteSize = (in.readUnsignedByte() & 255) + 1;
		int index;
		for (index = 0; index < CacheFileNames.spriteCount; ++index) {
			CacheFileNames.xOffsets[index] = in.readUnsignedShort();
		}
		for (index = 0; index < CacheFileNames.spriteCount; ++index) {
			CacheFileNames.yOffsets[index] = in.readUnsignedShort();
		}
		for (index = 0; index < CacheFileNames.spriteCount; ++index) {
			CacheFileNames.widths[index] = in.readUnsignedShort();
		}
		for (index = 0; index < CacheFileNames.spriteCount; ++index) {
			MidiUtil.scratch[index] = in.readUnsignedShort();
		}
		// The palette's 3-byte colours sit just before the footer; slot 0 is never read and stays
		// 0.
		in.position = bs.length - 7 - CacheFileNames.spriteCount * 8 - (paletteSize - 1) * 3;
		CacheFileNames.palette = new int[paletteSize];
		for (index = 1; index < paletteSize; ++index) {
			CacheFileNames.palette[index] = in.readMediumOrderA();
			// A zero colour would be treated as transparent.
			if (CacheFileNames.palette[index] == 0) {
				CacheFileNames.palette[index] = 1;
			}
		}
		in.position = 0;
		for (index = 0; index < CacheFileNames.spriteCount; ++index) {
			final int width = CacheFileNames.widths[index];
			final int height = MidiUtil.scratch[index];
			final int size = height * width;
			final byte[] pixels = new byte[size];
			CacheFiles.spritePixels[index] = pixels;
			// Each sprite's pixels begin with an encoding byte. A value other than 0 or 1 reads no
			// pixel bytes and leaves the array all zero.
			final int encoding = in.readUnsignedByte();
			int x;
			int y;
			if (encoding == 0) {
				// Row-major: width * height palette indices in order.
				for (x = 0; x < size; ++x) {
					pixels[x] = in.readSignedByte();
				}
			} else if (encoding == 1) {
				// Column-major order.
				for (x = 0; x < width; ++x) {
					for (y = 0; y < height; ++y) {
						pixels[x + y * width] = in.readSignedByte();
					}
				}
			}
		}
	}

    @Override
    public final void apply(ConfigDefinition2 config) {
        final int start = startValue;
        final int end = endValue;
        if (config.attributes != null) {
            // An IntNode already under this key is updated in place; a node of any other type is
            // unlinked and replaced.
            LinkNode node = config.attributes.findNode(start);
            if (node != null) {
                if (node instanceof IntNode) {
                    IntNode _int = (IntNode) node;
                    if (!(end == _int.value)) {
                        _int.value = end;
                    }
                    return;
                }
                node.unlink();
            }
        } else {
            // A missing table is created with capacity 4 before the insert.
            config.attributes = new NodeHashTable(4);
        }

        config.attributes.addNode(new IntNode(end), start);
    }

    @Override
    public final void read(ByteReader reader) {
        // Start is read before end, matching the stream order.
        startValue = reader.readInt();
        endValue = reader.readInt();
    }
}
