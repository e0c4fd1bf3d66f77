/*
 * Loads SpriteSheet definitions by id and caches them. A cache hit is returned as is. Otherwise
 * the file with that id in group 38 is decoded from an opcode stream, and the result is cached,
 * including the bare sheet (frameCount -1) built when the file has no data.
 */
package app.render;

public final class DefinitionLoader {

    public ValueType archive;

    public static SpriteSheet load(int id) {
        SpriteSheet cached = (SpriteSheet) SpriteSheet.defaultPalette.get((long) id);
        if (cached != null) {
            return cached;
        } else {
            byte[] data = SpriteSheet.loaderB.getFileDecoded(38, id, null);
            SpriteSheet sheet = new SpriteSheet();
            sheet.frameCount = -1;
            if (data != null) {
                ByteReader reader = new ByteReader(data);

                // Opcode 0 ends the stream, 3 reads a table of slots and 4 reads the frame count;
                // any other opcode consumes no bytes and the loop goes on to the next one.
                readLoop:
                while(true) {
                    int opcode = reader.readUnsignedByte();
                    if (opcode == 0) {
                        break;
                    }

                    if (opcode == 3) {
                        int count = reader.readUnsignedByte();
                        // The arrays are sized only by the first opcode 3, so slot numbers in any
                        // later table must stay below that first count.
                        if (sheet.frames == null) {
                            sheet.frames = new Object[count][];
                            sheet.offsets = new int[count][];
                        }

                        while(true) {
                            int slot = reader.readUnsignedByte();
                            // Slot 255 ends the current table and returns control to the outer
                            // opcode loop.
                            if (slot == 255) {
                                continue readLoop;
                            }

                            int typeCount = reader.readUnsignedByte();
                            int[] types = new int[typeCount];

                            int i;
                            for(i = 0; i < typeCount; ++i) {
                                types[i] = reader.readSmartUnsigned();
                            }

                            i = reader.readSmartUnsigned();
                            // Values are stored entry by entry, one column per type: two types and
                            // three entries give six values, and entry 1, type 0 sits at index 2.
                            Object[] values = new Object[i * typeCount];

                            int entry;
                            for(entry = 0; entry < i; ++entry) {
                                for(int type = 0; type < typeCount; ++type) {
                                    // Each column's type code picks the codec that reads that
                                    // column's values.
                                    values[typeCount * entry + type] = ModeResolver.fromCode(types[type]).codec.decode(reader);
                                }
                            }

                            sheet.frames[slot] = values;
                            sheet.offsets[slot] = types;
                        }
                    }

                    if (opcode == 4) {
                        sheet.frameCount = reader.readVarIntBase128();
                    }
                }
            }

            SpriteSheet.defaultPalette.put(sheet, (long) id);
            return sheet;
        }
    }
}
