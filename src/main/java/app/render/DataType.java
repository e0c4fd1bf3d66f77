/*
 * DataType is a Codec whose type number picks the wire form in decode and encode: 8 is an int, 9
 * is a long and anything else is a C string. Its static constants act as tokens, and several share
 * one number. Beside the codec it holds static helpers that do not use the codec: a minimap
 * painter that reads the wall, floor and decor keys of one tile and writes into
 * MapRegion3.regionCache.pixels, a cached loader for definitions in archive group 33, a varbit
 * writer, a tile-clearing pass over level 0 and an overlay colour lookup. The rest is pointer
 * state, filled by the synchronized touch handlers for other code to read.
 */
package app.render;

import app.input.TouchPoint;
import app.ui.ViewHelper;
import java.util.List;

public final class DataType implements Codec {

    /**
     * Not final: setMouseClick and setMouseDown do nothing while VOID is null.
     */
    public static DataType VOID = new DataType(0);

    /**
     * Several constants share a type number, so they can only be told apart by reference; compare
     * them with == and not by type.
     */
    public static final DataType TYPE_1A = new DataType(1);
    public static final DataType TYPE_1B = new DataType(1);
    public static final DataType TYPE_1C = new DataType(1);
    // The three type-1 entries are the tri-state of a lazily resolved flag (Actor, Widget); resets
    // go back to UNKNOWN, which some callers name defaultValue.
    public static final DataType UNKNOWN = TYPE_1A, YES = TYPE_1B, NO = TYPE_1C, defaultValue = UNKNOWN;

    public static final DataType TYPE_2A = new DataType(2);
    public static final DataType TYPE_2B = new DataType(2);
    public static final DataType TYPE_2C = new DataType(2);
    public static final DataType TYPE_2D = new DataType(2);
    public static final DataType TYPE_2E = new DataType(2);
    public static final DataType TYPE_2F = new DataType(2);
    public static final DataType TYPE_2G = new DataType(2);
    public static final DataType TYPE_2H = new DataType(2);
    public static final DataType TYPE_2I = new DataType(2);
    public static final DataType TYPE_2J = new DataType(2);
    public static final DataType TYPE_2K = new DataType(2);
    public static final DataType TYPE_2L = new DataType(2);
    public static final DataType TYPE_2M = new DataType(2);

    public static final DataType TYPE_3A = new DataType(3);
    public static final DataType TYPE_3B = new DataType(3);
    public static final DataType TYPE_3C = new DataType(3);
    public static final DataType TYPE_3D = new DataType(3);

    public static final DataType TYPE_4A = new DataType(4);
    public static final DataType TYPE_4B = new DataType(4);
    public static final DataType TYPE_4C = new DataType(4);
    public static final DataType TYPE_4D = new DataType(4);
    public static final DataType TYPE_4E = new DataType(4);
    public static final DataType TYPE_4F = new DataType(4);
    public static final DataType TYPE_4G = new DataType(4);
    public static final DataType TYPE_4H = new DataType(4);
    public static final DataType TYPE_4I = new DataType(4);
    public static final DataType TYPE_4J = new DataType(4);
    public static final DataType TYPE_4K = new DataType(4);
    public static final DataType TYPE_4L = new DataType(4);
    public static final DataType TYPE_4M = new DataType(4);
    public static final DataType TYPE_4N = new DataType(4);
    public static final DataType TYPE_4O = new DataType(4);
    public static final DataType TYPE_4P = new DataType(4);

    // Zone-update packet types (CallbackTask.handlePacket); the number is the payload length.
    public static final DataType LOC_ADD_A = new DataType(5);
    public static final DataType LOC_ADD_B = new DataType(14);
    public static final DataType HIT_MARK = new DataType(5);
    public static final DataType LOC_CHANGE_A = new DataType(11);
    public static final DataType PROJ_SPAWN_A = new DataType(19);
    public static final DataType LOC_CHANGE_B = new DataType(4);
    public static final DataType ANIM_OBJECT = new DataType(14);
    public static final DataType LOC_REMOVE_SIMPLE = new DataType(2);
    public static final DataType PROJ_SPAWN_B = new DataType(20);
    public static final DataType PROJ_SPAWN_C = new DataType(16);
    public static final DataType LOC_TYPE_CHANGE = new DataType(4);
    public static final DataType MAP_OBJECT_QUEUE = new DataType(6);
    public static final DataType LOC_REMOVE = new DataType(7);

    /**
     * The number is kept in type. decode and encode act on it, and only 8 and 9 differ from the
     * string form.
     */
    public DataType(int type) {
        this.type = type;
    }

    public final int type;

    /**
     * Paints one minimap tile in up to three passes: wall key, then floor key, then decor key, and
     * each pass is skipped when its key is 0. An object whose definition has a mapSceneId draws
     * that sprite instead of pixels. i is the wall colour, and it is replaced by i1 when
     * TextTag.isActive is false for the wall key.
     */
    public static final void paintObjects(int x, int z, int plane, int i1, int i) {
        // As the pixel offsets show, x is the plane, z the tile x and plane the tile y.
        long floorTile = MinimapDrawer.minimapSprite.getWallKey(x, z, plane);

        if (0L != floorTile) {
            final long uid = floorTile;

            int tileInfo = MinimapDrawer.minimapSprite.getTileInfo(x, uid, z, plane);
            // Bits 6-7 give the orientation and the low five bits give the shape type; tileInfo
            // 0x85 gives orientation 2 and type 5.
            int orientation = tileInfo >> 6 & 3;
            int type = tileInfo & 0x1f;
            if (!TextTag.isActive(uid)) {
                i = i1;
            }

            int[] pixels = MapRegion3.regionCache.pixels;
            int off = ViewHelper.scaleOffset(103, plane, 2048, z * 4);
            // rows are 512 pixels apart; the tile is drawn 48 pixels right and down
            int k5 = off + 24624;

            int off2 = z * 4;
            ObjectDefinition def = MapZone2.loadDefinition(CacheFiles.getIdFromKey(floorTile));
            // A mapscene sprite replaces the line drawing, and an empty sprite slot draws nothing
            // at all.
            if (def.mapSceneId != -1) {

                ModelSprite sprite = WorldSelectState.starSprites[def.mapSceneId];

                if (sprite != null) {

                    // The sprite is centred in a footprint of sizeX*4 by sizeY*4 pixels, and the y
                    // term counts down from 104, so a larger tile y lands higher. For tile y 10,
                    // sizeY 1 and sprite height 4 the result is (104-10-1)*4 + (4-4)/2 + 48 = 420.
                    int width = (def.sizeX * 4);
                    int l = (width - sprite.width) / 2;
                    int length = def.sizeY;

                    sprite.drawAt(off2 + l + 48, ((104 - (plane)) - length) * 4 + (length * 4 - (sprite.height)) / 2 + 48);
                }
            } else {
                // Types 0 and 2 draw a four-pixel edge, and a step of 512 moves one row down.
                // Orientation 0 is the left column, 1 the top row, 2 the right column and 3 the
                // bottom row.
                if (type == 0 || type == 2) {

                    if (orientation == 0) {

                        pixels[k5] = i;
                        pixels[k5 + 512] = i;
                        pixels[k5 + 1024] = i;
                        pixels[k5 + 1536] = i;

                    } else if (orientation == 1) {

                        pixels[k5] = i;
                        pixels[k5 + 1] = i;
                        pixels[k5 + 2] = i;
                        pixels[k5 + 3] = i;

                    } else if (orientation == 2) {

                        pixels[k5 + 3] = i;
                        pixels[k5 + 3 + 512] = i;
                        pixels[k5 + 3 + 1024] = i;
                        pixels[k5 + 3 + 1536] = i;

                    } else if (orientation == 3) {

                        pixels[k5 + 1536] = i;
                        pixels[k5 + 1 + 1536] = i;
                        pixels[k5 + 2 + 1536] = i;
                        pixels[k5 + 3 + 1536] = i;
                    }
                }
                // Type 3 marks a single corner pixel: top-left, top-right, bottom-right and
                // bottom-left for orientations 0 to 3.
                if (type == 3) {
                    if (orientation == 0) {

                        pixels[k5] = i;

                    } else if (orientation == 1) {

                        pixels[k5 + 3] = i;

                    } else if (orientation == 2) {

                        pixels[k5 + 3 + 1536] = i;

                    } else if (orientation == 3) {

                        pixels[k5 + 1536] = i;

                    }
                }
                // Type 2 adds the edge of the next orientation on top of the one drawn above,
                // which makes an L; orientation 0 gives the left column plus the top row.
                if (type == 2) {
                    if (orientation == 3) {

                        pixels[k5] = i;
                        pixels[k5 + 512] = i;
                        pixels[k5 + 1024] = i;
                        pixels[k5 + 1536] = i;

                    } else if (orientation == 0) {

                        pixels[k5] = i;
                        pixels[k5 + 1] = i;
                        pixels[k5 + 2] = i;
                        pixels[k5 + 3] = i;

                    } else if (orientation == 1) {

                        pixels[k5 + 3] = i;
                        pixels[k5 + 3 + 512] = i;
                        pixels[k5 + 3 + 1024] = i;
                        pixels[k5 + 3 + 1536] = i;

                    } else if (orientation == 2) {
                        pixels[k5 + 1536] = i;
                        pixels[k5 + 1 + 1536] = i;
                        pixels[k5 + 2 + 1536] = i;
                        pixels[k5 + 3 + 1536] = i;
                    }
                }
            }
        }

        // In the floor-key pass, only type 9 without a mapscene is drawn, as a four-pixel diagonal
        // in 0xeeeeee, or in 0xee0000 when TextTag.isActive holds for the key.
        long l4 = MinimapDrawer.minimapSprite.getFloorKey(x, z, plane);
        if (l4 != 0L) {
            long l6 = l4;

            int k10 = MinimapDrawer.minimapSprite.getTileInfo(x, l6, z, plane);
            int orientation = k10 >> 6 & 3;
            int type = k10 & 0x1f;

            ObjectDefinition objectDef = MapZone2.loadDefinition(CacheFiles.getIdFromKey(l4));

            if (objectDef.mapSceneId != -1) {
                ModelSprite sprite = WorldSelectState.starSprites[objectDef.mapSceneId];
                if (sprite != null) {
                    int width = (objectDef.sizeX * 4);
                    int l = (width - sprite.width) / 2;
                    int length = objectDef.sizeY;
                    sprite.drawAt(z * 4 + l + 48, ((104 - (plane)) - length) * 4
                            + (length * 4 - (sprite.height)) / 2 + 48);
                }
            } else {
                if (type == 9) {
                    int l9 = 0xeeeeee;
                    if (TextTag.isActive(l4)) {
                        l9 = 0xee0000;
                    }
                    int[] pixels = MapRegion3.regionCache.pixels;
                    int off = ViewHelper.scaleOffset(103, plane, 2048, z * 4);
                    int k5 = off + 24624;
                    // Orientations 0 and 2 run from bottom-left to top-right; 1 and 3 run from
                    // top-left to bottom-right.
                    if (orientation == 0 || orientation == 2) {
                        pixels[k5 + 1536] = l9;
                        pixels[k5 + 1 + 1024] = l9;
                        pixels[k5 + 2 + 512] = l9;
                        pixels[k5 + 3] = l9;
                    } else {
                        pixels[k5] = l9;
                        pixels[k5 + 1 + 512] = l9;
                        pixels[k5 + 2 + 1024] = l9;
                        pixels[k5 + 3 + 1536] = l9;
                    }
                }
            }
        }

        // In the decor pass only a mapscene sprite is drawn; decor without one leaves the pixels
        // unchanged.
        long l7 = MinimapDrawer.minimapSprite.getDecorKey(x, z, plane);
        if (l7 != 0L) {

            ObjectDefinition objectDef = MapZone2.loadDefinition(CacheFiles.getIdFromKey(l7));

            if (objectDef.mapSceneId != -1) {
                ModelSprite sprite = WorldSelectState.starSprites[objectDef.mapSceneId];
                if (sprite != null) {
                    int width = (objectDef.sizeX * 4);
                    int l = (width - sprite.width) / 2;
                    int length = objectDef.sizeY;
                    sprite.drawAt(z * 4 + l + 48, ((104 - (plane)) - length) * 4
                            + (length * 4 - (sprite.height)) / 2 + 48);
                }
            }

        }
    }

    /**
     * Returns the cached entry when there is one. Otherwise it starts from the defaults, applies
     * each opcode of file id in group 33 until opcode 0, and caches the result even when the file
     * is missing, so later calls for that id are served from the cache.
     */
    public static Key loadLocDefinition(int id) {
        var data = Key.cache.get((long) id);
        if (null != data) {
            return (Key) data;
        }

        // When getFileDecoded gives null, the entry keeps every default set below.
        byte[] binary = Key.archive.getFileDecoded(33, id, null);
        data = new Key();
        var obj = (Key) data;
        obj.replacePriority = 255;
        obj.sortOrder = 255;
        obj.fadeStart = -1;
        obj.endTick = 70;
        obj.primaryModelId = -1;
        obj.secondaryModelId = -1;
        obj.width = 30;
        obj.padding = 0;
        obj.id = id;

        if (binary != null) {
            var buffer = new PacketBuffer(binary);

            // Each opcode is one unsigned byte followed by its operands, and 0 ends the record; an
            // opcode with no branch here reads nothing more.
            while (true) {
                int opcode = buffer.readUnsignedByte();
                if (opcode == 0) {
                    break;
                }

                if (opcode == 1) {
                    // The value of opcode 1, like that of opcode 6, is read and dropped so that
                    // the next opcode starts on the right byte.
                    buffer.readUnsignedShort();
                } else if (opcode == 2) {
                    obj.replacePriority = buffer.readUnsignedByte();
                } else if (opcode == 3) {
                    obj.sortOrder = buffer.readUnsignedByte();
                } else if (opcode == 4) {
                    // Opcode 4 sets fadeStart to 0 without reading anything, and a later opcode
                    // 11 overwrites it.
                    obj.fadeStart = 0;
                } else if (opcode == 5) {
                    obj.endTick = buffer.readUnsignedShort();
                } else if (opcode == 6) {
                    buffer.readUnsignedByte();
                } else if (opcode == 7) {
                    obj.primaryModelId = buffer.readSmartOrMinusOne();
                } else if (opcode == 8) {
                    obj.secondaryModelId = buffer.readSmartOrMinusOne();
                } else if (opcode == 11) {
                    obj.fadeStart = buffer.readUnsignedShort();
                } else if (opcode == 14) {
                    obj.width = buffer.readUnsignedByte();
                } else if (opcode == 15) {
                    obj.padding = buffer.readUnsignedByte();
                }
            }
        }

        Key.cache.put((Node) data, (long) id);
        return obj;
    }

    /**
     * modelId gives the word index into BitMasks.buf2, and color and flags give the low and high
     * bit of the field. Only the masked bits are rewritten, and bits outside the field keep their
     * value. A value below 0 or above the mask is stored as 0.
     */
    public static void setVarbit(int varbit, int value) {
        ItemDefinition v = UserPreferences.loadDefinition(varbit);
        int index = v.modelId;
        int shift = v.color;
        int bits = v.flags;
        int mask = BitMasks.powers[bits - shift];
        if (value < 0 || value > mask) {
            value = 0;
        }
        // After the mask moves to the field's position, (value << shift) & mask drops any bit
        // beyond the field before the OR.
        mask <<= shift;
        BitMasks.buf2[index] = BitMasks.buf2[index] & ~mask | (value << shift) & mask;
    }

    /**
     * Bounds are inclusive, so width 2 covers three columns, and tiles outside 0..103 are skipped.
     * Each tile on level 0 gets overlay shape 127. Edge tiles copy the height of their neighbour
     * just outside the rectangle: with startX 10 and width 2, column 10 takes the height of column
     * 9 and column 12 takes that of column 13. At corners the row copies run last, so they win.
     */
    public static final void clearTiles(int startX, int startY, int width, int height) {
        for (int i1 = startY; i1 <= startY + height; ++i1) {
            for (int l = startX; l <= startX + width; ++l) {
                if (l >= 0 && l < 104 && i1 >= 0 && i1 < 104) {
                    CacheFiles.overlayShapes[0][l][i1] = 127;
                    if (startX == l && l > 0) {
                        TileData2.tileHeights[0][l][i1] = TileData2.tileHeights[0][l - 1][i1];
                    }

                    if (startX + width == l && l < 104 - 1) {
                        TileData2.tileHeights[0][l][i1] = TileData2.tileHeights[0][l + 1][i1];
                    }

                    if (startY == i1 && i1 > 0) {
                        TileData2.tileHeights[0][l][i1] = TileData2.tileHeights[0][l][i1 - 1];
                    }

                    if (startY + height == i1 && i1 < 104 - 1) {
                        TileData2.tileHeights[0][l][i1] = TileData2.tileHeights[0][l][i1 + 1];
                    }
                }
            }
        }
    }

    public static int getColor(int id, int fallback) {
        ClientHelper helper = CacheFiles.getOverlay(id);

        int argb;
        // A helper with a secondary colour (offsetX >= 0) uses its secondary HSL, then its texture's
        // colour (sizeY) is tried, then its own HSL.
        if (helper.offsetX >= 0) {
            argb = paletteFor(helper.count, helper.capacity, helper.ticks);
        } else if (helper.sizeY >= 0) {
            argb = ItemSorter.mapColor(RasterTables.defaultContext.spriteBank.getDelay(helper.sizeY));
            argb = RasterTables.colorPalette[argb];
        } else if (helper.sizeX == 16711935) {
            return fallback;
        } else {
            argb = paletteFor(helper.hue, helper.saturation, helper.lightness);
        }
        // Setting the top byte makes the colour fully opaque.
        return argb | 0xff000000;
    }

    /**
     * Halves saturation once for each lightness threshold passed, then packs lightness/2 into bits
     * 0-6, saturation/32 into bits 7-9 and hue/4 from bit 10 before the palette lookup. Hue 100,
     * saturation 200, lightness 200: two halvings give 50, so hsl = 100 + (1 << 7) + (25 << 10) =
     * 25828.
     */
    private static int paletteFor(int hue, int saturation, int lightness) {
        int s = saturation;
        int l = lightness;
        if (l > 179) {
            s /= 2;
        }
        if (l > 192) {
            s /= 2;
        }
        if (l > 217) {
            s /= 2;
        }
        if (l > 243) {
            s /= 2;
        }
        int hsl = (l / 2 + (s / 32 << 7) + (hue / 4 << 10));
        return RasterTables.colorPalette[ItemSorter.mapColor(hsl)];
    }


    /**
     * Written under the class lock by the touch handlers below; volatile makes each write visible
     * to a reader that does not take the lock.
     */
    public static volatile int clickX = -1;
    public static volatile int clickY = -1;
    public static volatile long clickTime = -1L;

    public static int posX, posY, sizeX, sizeY;
    // Pointer position this tick (hover, drag and tooltip tests).
    public static int mouseX, mouseY;
    // Button held this tick (0 none, 1 left, 4 long press): scrollbars drag while it is held.
    public static int heldButton;
    // Button of the touch made since the last tick (1 tap, 2 long press), 0 when none: set once per tick.
    public static int clickType;
    // Height of the open menu (its x, y and width: ArrayCache.menuX, lastVersion, CacheFileNames.menuWidth).
    public static int menuHeight;
    // A per-session count the logout reset (FaceLink.resetState) sets back to 0.
    public static int count;
    // The finger is on the screen (DralerexActivity.onTouchEvent).
    public static volatile boolean pressed;
    public static volatile boolean released;
    public static long lastTime;
    public static volatile int clickState;
    public static volatile int clickButton;
    public static int lastHoverKey;

    /**
     * Always returns 0.
     */
    public synchronized int getFlags() {
        int flags = 0;
        return flags;
    }

    /**
     * Filled by setMouseDown.
     */
    public static volatile int releaseX;
    public static volatile int releaseY;
    public static volatile long releaseTime;

    /**
     * Records a touch-down. Coordinates are truncated to int, clickTime uses the wall clock and
     * clickState is reset to 0.
     */
    public static final synchronized void setMouseClick(TouchPoint e1) {
        if (VOID != null) {
            clickState = 0;
            clickX = (int) e1.x;
            clickY = (int) e1.y;
            clickTime = System.currentTimeMillis();
            // Touch-down and scroll both move the pointer.
            mouseX = clickX;
            mouseY = clickY;
        }
    }

    public static int dragX, dragY, dragZ;

    /**
     * Fills the release fields, timed with ObjectDef2.monotonicMillis and not the wall clock, and
     * stores d as clickButton.
     */
    public static final synchronized void setMouseDown(TouchPoint e, int d) {
        if (VOID != null) {
            clickState = 0;
            releaseX = (int) e.x;
            releaseY = (int) e.y;
            releaseTime = ObjectDef2.monotonicMillis();
            clickButton = d;
        }
    }

    public static boolean enabledFlag;
    public static List currentMatches;
    public static long frameTime;
    public static int frameCount;
    public static int frameLimit;
    // Game server port (launch config key 14).
    public static int gamePort;
    // Next id handed out by IdGenerator.nextId.
    public static int idCounter;

    /**
     * Reads the form that encode writes for the same type: an int for 8, a long for 9, and
     * otherwise a raw string.
     */
    @Override
    public Object decode(ByteReader buffer) {
        switch (type) {
            case 8:
                return buffer.readInt();
            case 9:
                return buffer.readLong();
        }
        return buffer.readStringRaw();
    }

    @Override
    public void encode(Object v, ByteReader buffer) {
        // v must match the type (Integer for 8, Long for 9, String otherwise), or the cast throws
        // ClassCastException; a null Integer or Long throws on unboxing.
        switch (type) {
            case 8:
                buffer.writeIntBigEndian((Integer) v);
                break;
            case 9:
                buffer.writeLong((Long) v);
                break;
            default:
                buffer.writeCString((String) v);
        }
    }
}
