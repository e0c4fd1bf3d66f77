/*
 * Draws one 64 by 64 tile map region into a flat image and gathers the map icons and labels that
 * belong to it. For each tile, drawGroundTile paints layer 0, drawUnderlays paints the upper
 * layers, and drawWallsAndDecor adds wall lines and scene sprites. Each places tile (x, y) at
 * pixel (x * tileSize, (63 - y) * tileSize), so y grows upward. tileSize is not set by the
 * constructor and must be assigned before drawing. collectVisibleObjects and collectLocalEntries
 * fill minimapEntities and filteredSprites, and createLabelStyle and drawLabel render labels with
 * the font map given at construction.
 */
package app.render;

import app.ui.ViewHelper;
import java.util.HashMap;
import java.util.LinkedList;

public final class MapTileRenderer {
    public final int regionX;
    public final int regionY;
    public final int shadeColor;
    public final LinkedList pendingSprites;
    public final LinkedList filteredSprites;
    /**
     * Elements keyed by region-local tile position on plane 0; put replaces any element already
     * stored for the same tile.
     */
    public final HashMap minimapEntities;
    public int tileSize;
    public final HashMap fonts;
    /**
     * When set, supplies the region origin and plane offset for each element's second position;
     * when null, the chunk itself must be a RegionKey.
     */
    public SocketConnection owner;
    public static final ScriptBuffer SHADOW_STYLE = new ScriptBuffer(37748736, 256);

    public MapTileRenderer(int regionX, int regionY, int zoom, HashMap fontRegistry) {
        this.regionX = regionX;
        this.regionY = regionY;
        this.pendingSprites = new LinkedList<>();
        this.filteredSprites = new LinkedList<>();
        this.minimapEntities = new HashMap<>();
        // The zoom argument becomes the fallback ground colour, made opaque by setting the top
        // byte.
        this.shadeColor = 0xFF000000 | zoom;
        this.fonts = fontRegistry;
    }

    /**
     * Centers the icon on the point and overlays two concentric circles during the first half of
     * each blink period: with a period of 20, remainders 0 to 9 show them and 10 to 19 do not.
     * Nothing is drawn when the definition has no sprite.
     */
    public static void drawBlinkingMarker(ObjectDef def, int screenX, int screenY, int counter, int blinkPeriod) {
        Raster icon = def.getSprite();
        if (icon != null) {
            icon.draw(screenX - icon.width / 2, screenY - icon.height / 2);
            if (counter % blinkPeriod < blinkPeriod / 2) {
                Canvas.fillCircle(screenX, screenY, 15, 16776960, 128);
                Canvas.fillCircle(screenX, screenY, 7, 16777215, 256);
            }
        }
    }

    /**
     * Keeps entries whose definition is shown on the map and whose tile lies in this region; x >>
     * 6 gives the region, so x 3210 falls in region 50. Each kept entry is rebuilt with its
     * position used twice and a fresh label style.
     */
    public final void collectLocalEntries(LinkedList entries) {
        for (LocMapEntry source : (LinkedList<LocMapEntry>) entries) {
            if (ScriptOps2.getOrCreateDef(source.elementId).showOnMap) {
                PackedPosition pos = source.position;
                if (pos.x >> 6 == this.regionX && pos.y >> 6 == this.regionY) {
                    int elementId = source.elementId;
                    LocMapEntry entry = new LocMapEntry(pos, pos, elementId, this.createLabelStyle(ScriptOps2.getOrCreateDef(elementId)));

                    this.filteredSprites.add(entry);
                }
            }
        }
    }

    /**
     * For each tile in the rectangle, takes the first object across layers that has a map icon,
     * either directly or through any variant in childIds. A qualifying object ends the tile's
     * search even when its element is hidden and not stored.
     */
    public final void collectVisibleObjects(int startX, int startY, int sizeX, int sizeY, MapChunk chunk) {

        for (int tileX = startX; tileX < sizeX + startX; ++tileX) {
            //iterate over chunk x-axis
            for (int tileY = startY; tileY < startY + sizeY; ++tileY) {
                //iterate over chunk y-axis

                layerLoop:
                for (int layer = 0; layer < chunk.layerCount; ++layer) {
                    //iterate over chunk layers

                    TileObject[] objects = chunk.overlays[layer][tileX][tileY];
                    if (objects != null && objects.length != 0) {
                        //iterate over all overlays of the tile

                        objectLoop:
                        for (int i = 0; i < objects.length; ++i) {
                            ObjectDefinition def = MapZone2.loadDefinition(objects[i].id);
                            int[] multiVarBit = def.childIds;
                            if (multiVarBit != null) {
                                int j = 0;

                                // skip the object unless one of its variants has a map element
                                while (true) {
                                    if (j >= multiVarBit.length) {
                                        continue objectLoop;
                                    }

                                    if (MapZone2.loadDefinition(multiVarBit[j]).mapIconId != -1) {
                                        break;
                                    }

                                    ++j;
                                }
                            } else if (def.mapIconId == -1) {
                                continue;
                            }

                            // World tile = region * 64 + local tile, so region 50 and tile 10 give
                            // 3210.
                            int worldX = this.regionX * 64 + tileX;
                            int worldY = this.regionY * 64 + tileY;
                            PackedPosition pos = new PackedPosition(layer, worldX, worldY);
                            MapElement element;
                            if (this.owner != null) {
                                int plusX = this.owner.regionX * 64 + tileX;
                                int plusY = this.owner.regionY * 64 + tileY;
                                // The second position is taken relative to the owner's region,
                                // with the owner's plane added to the layer.
                                PackedPosition pos2 = new PackedPosition(this.owner.plane + layer, plusX, plusY);
                                // Objects with variants become a TileView keyed by the object
                                // itself; others become a plain entry keyed by their icon
                                // definition.
                                if (def.childIds != null) {
                                    element = new TileView(pos2, pos, def.id, this);
                                } else {
                                    ObjectDef objDef = ScriptOps2.getOrCreateDef(def.mapIconId);
                                    element = new LocMapEntry(pos2, pos, objDef.id, this.createLabelStyle(objDef));
                                }
                            } else {
                                RegionKey region = (RegionKey) chunk;
                                int plane = layer + region.plane;
                                int plusX = region.regionX * 64 + tileX;
                                // The chunk's own tile offset is added in steps of 8 tiles on top
                                // of its region origin.
                                int shiftedX = region.tileX * 8 + plusX;
                                int plusY = region.regionY * 64 + tileY;
                                int shiftedY = region.tileY * 8 + plusY;
                                PackedPosition pos2 = new PackedPosition(plane, shiftedX, shiftedY);
                                if (def.childIds != null) {
                                    element = new TileView(pos2, pos, def.id, this);
                                } else {
                                    ObjectDef objDef = ScriptOps2.getOrCreateDef(def.mapIconId);
                                    element = new LocMapEntry(pos2, pos, objDef.id, this.createLabelStyle(objDef));
                                }
                            }

                            if (ScriptOps2.getOrCreateDef(element.getKey()).showOnMap) {
                                this.minimapEntities.put(new PackedPosition(0, tileX, tileY), element);
                            }
                            break layerLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a label only when the definition has text and the font map holds the large font; a
     * font id matching none of the three sizes, or a size missing from the map, gives null.
     */
    public final MapLabel createLabelStyle(ObjectDef objDef) {
        if (objDef.label != null && this.fonts != null && this.fonts.get(ComponentType.LARGE_FONT) != null) {
            int fontId = objDef.fontId;
            ComponentType[] types = {ComponentType.SMALL_FONT, ComponentType.MEDIUM_FONT, ComponentType.LARGE_FONT};
            ComponentType comp = null;

            for (ComponentType t : types) {
                if (fontId == t.index) {
                    comp = t;
                    break;
                }
            }

            if (comp == null) {
                return null;
            } else {
                Font font = (Font) this.fonts.get(comp);
                if (font == null) {
                    return null;
                } else {
                    // The first call only counts lines, passing Font.NO_LINES as output; the
                    // second fills an array of exactly that size.
                    int lineCount = font.splitLines(objDef.label, new int[]{1000000}, Font.NO_LINES);
                    String[] labels = new String[lineCount];
                    font.splitLines(objDef.label, null, labels);
                    // Height is ascent times line count halved: ascent 12 and 3 lines give 18.
                    // Width is the widest line.
                    int anchorY = font.ascent * lineCount / 2;
                    int maxWidth = 0;

                    for (int i = 0; i < lineCount; ++i) {
                        int width = font.stringWidth(labels[i]);
                        if (width > maxWidth) {
                            maxWidth = width;
                        }
                    }

                    String text = objDef.label;
                    MapLabel labelStyle = new MapLabel();
                    labelStyle.text = text;
                    labelStyle.width = maxWidth;
                    labelStyle.height = anchorY;
                    labelStyle.fontType = comp;
                    return labelStyle;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Paints layers above 0 in order so higher layers cover lower ones. Ids are stored plus one,
     * so 0 means no tile. Orientation 0 fills the whole square; any other value draws a masked
     * shape through the blitter using the tile's subtype.
     */
    public final void drawUnderlays(int tileX, int tileY, MapChunk chunk, MaskBlitter blitter) {
        for (int layer = 1; layer < chunk.layerCount; ++layer) {
            int underlayId = chunk.secondaryTileIds[layer][tileX][tileY] - 1;
            if (underlayId > -1) {
                int color = DataType.getColor(underlayId, this.shadeColor);
                byte orientation = chunk.tileOrientations[layer][tileX][tileY];
                if (orientation == 0) {
                    Canvas.fillRect(tileX * this.tileSize, (63 - tileY) * this.tileSize, this.tileSize, this.tileSize, color);
                } else {
                    blitter.drawMasked(tileX * this.tileSize, (63 - tileY) * this.tileSize, 0, color, this.tileSize, this.tileSize, orientation, chunk.tileSubtypes[layer][tileX][tileY]);
                }
            }
        }
    }

    /**
     * Draws the icon placed by its anchors, then the label if the element has a style and
     * pixelDensity reaches the style's font type value.
     */
    public final void drawLabel(MapElement element, int screenX, int screenY, float pixelDensity) {
        int labelOffsetY = 0;
        ObjectDef def = ScriptOps2.getOrCreateDef(element.getKey());
        Raster icon = def.getSprite();
        int labelOffsetX;
        if (icon != null) {
            // Horizontal anchor 0 puts the icon's left edge on the point, 2 centers it (width 16
            // shifts it by -8), and any other value right-aligns it.
            switch (def.horizontalAnchor.value) {
                case 0:
                    labelOffsetX = 0;
                    break;
                case 2:
                    labelOffsetX = -icon.width / 2;
                    break;
                default:
                    labelOffsetX = -icon.width;
            }

            // Vertical anchor 0 centers the icon, 2 puts its top on the point, and any other value
            // puts its bottom there.
            switch (def.verticalAnchor.value) {
                case 0:
                    labelOffsetY = -icon.height / 2;
                    break;
                case 2:
                    labelOffsetY = 0;
                    break;
                default:
                    labelOffsetY = -icon.height;
            }

            icon.draw(screenX + labelOffsetX, screenY + labelOffsetY);
        }

        MapLabel style = element.getOutline();
        if (style != null && pixelDensity >= ((ComponentType) style.fontType).value) {
            Font font = (Font) this.fonts.get(style.fontType);
            // The label is centered on screenX using the width measured in createLabelStyle.
            labelOffsetX = screenX - style.width / 2;
            labelOffsetY = screenY;
            int color = def.labelColor | 0xFF000000;
            int verticalOffset = font.ascent / 2;
            font.drawLines((String) style.text, labelOffsetX, labelOffsetY, style.width, style.height, color, 0, 256, 1, 0, verticalOffset);
        }
    }

    /**
     * Picks one tile edge by edge mod 4: 0 left, 1 top, 2 right, 3 bottom, each tileSize long.
     * Rotation 5 gives 1, the top edge; a negative value leaves a negative remainder and draws
     * nothing.
     */
    public final void drawWallEdge(int tileX, int tileY, int edge, int color) {
        int edgeIndex = edge % 4;
        if (edgeIndex == 0) {
            Canvas.drawVerticalLine(tileX * this.tileSize, (63 - tileY) * this.tileSize, this.tileSize, color);
        }

        if (edgeIndex == 1) {
            Canvas.drawHorizontalLine(tileX * this.tileSize, (63 - tileY) * this.tileSize, this.tileSize, color);
        }

        if (edgeIndex == 2) {
            Canvas.drawVerticalLine(tileX * this.tileSize + this.tileSize - 1, (63 - tileY) * this.tileSize, this.tileSize, color);
        }

        if (edgeIndex == 3) {
            Canvas.drawHorizontalLine(tileX * this.tileSize, (63 - tileY) * this.tileSize + this.tileSize - 1, this.tileSize, color);
        }

    }

    /**
     * Draws wall lines for object types 0 to 3 and 9 across all layers, then scene sprites for
     * types 10, 11 and 22, so the sprites land above every wall line. Type 1 passes the filter but
     * matches no drawing branch.
     */
    public final void drawWallsAndDecor(int tileX, int tileY, MapChunk chunk, ModelSprite[] sprites) {
        int layer;
        TileObject[] objects;
        int j;
        for (layer = 0; layer < chunk.layerCount; ++layer) {
            objects = chunk.overlays[layer][tileX][tileY];
            if (objects != null && objects.length != 0) {
                for (j = 0; j < objects.length; ++j) {
                    TileObject obj = objects[j];
                    if (obj.type >= 0 && obj.type <= 3 || obj.type == 9) {
                        int color;
                        // Objects with a nonzero interact type get the first colour, others the
                        // second.
                        if (MapZone2.loadDefinition(obj.id).interactType != 0) {
                            color = -3407872;
                        } else {
                            color = -3355444;
                        }

                        int orientation = obj.type;
                        int edge = obj.rotation;
                        if (orientation == 0) {
                            this.drawWallEdge(tileX, tileY, edge, color);
                        }

                        // Type 2 draws the rotation's edge in the second colour and the next edge
                        // in drawWallEdge's order in the chosen colour.
                        if (orientation == 2) {
                            this.drawWallEdge(tileX, tileY, edge, -3355444);
                            this.drawWallEdge(tileX, tileY, edge + 1, color);
                        }

                        // Type 3 marks one pixel at the corner chosen by rotation: 0 top left, 1
                        // top right, 2 bottom right, 3 bottom left.
                        if (orientation == 3) {
                            if (edge == 0) {
                                Canvas.drawHorizontalLine(tileX * this.tileSize, (63 - tileY) * this.tileSize, 1, color);
                            }

                            if (edge == 1) {
                                Canvas.drawHorizontalLine(tileX * this.tileSize + this.tileSize - 1, (63 - tileY) * this.tileSize, 1, color);
                            }

                            if (edge == 2) {
                                Canvas.drawHorizontalLine(tileX * this.tileSize + this.tileSize - 1, (63 - tileY) * this.tileSize + this.tileSize - 1, 1, color);
                            }

                            if (edge == 3) {
                                Canvas.drawHorizontalLine(tileX * this.tileSize, (63 - tileY) * this.tileSize + this.tileSize - 1, 1, color);
                            }
                        }

                        if (orientation == 9) {
                            int i;
                            // Even rotations start at the tile's bottom-left pixel and step one
                            // right and one up per row, drawing a diagonal.
                            if (edge % 2 == 0) {
                                for (i = 0; i < this.tileSize; ++i) {
                                    Canvas.drawHorizontalLine(tileX * this.tileSize + i, (64 - tileY) * this.tileSize - 1 - i, 1, color);
                                }
                            } else {
                                for (i = 0; i < this.tileSize; ++i) {
                                    Canvas.drawHorizontalLine(tileX * this.tileSize + i, ViewHelper.scaleOffset(63, tileY, this.tileSize, i), 1, color);
                                }
                            }
                        }
                    }
                }
            }
        }

        for (layer = 0; layer < chunk.layerCount; ++layer) {
            objects = chunk.overlays[layer][tileX][tileY];
            if (objects != null && objects.length != 0) {
                for (j = 0; j < objects.length; ++j) {
                    TileObject decor = objects[j];
                    if (decor.type >= 10 && decor.type <= 11 || decor.type == 22) {
                        int objDefId = MapZone2.loadDefinition(decor.id).mapSceneId;
                        // Objects without a scene sprite are skipped.
                        if (objDefId == -1) {
                            continue;
                        }

                        // These two sprite ids are drawn one pixel larger each way; all others
                        // cover a square two tiles wide from the tile's top-left corner.
                        if (objDefId == 46 || objDefId == 52) {
                            sprites[objDefId].drawScaled(tileX * this.tileSize, (63 - tileY) * this.tileSize, this.tileSize * 2 + 1, this.tileSize * 2 + 1);
                            continue;
                        }

                        sprites[objDefId].drawScaled(tileX * this.tileSize, (63 - tileY) * this.tileSize, this.tileSize * 2, this.tileSize * 2);
                    }
                }
            }
        }

    }

    /**
     * Paints layer 0, with ids stored plus one. With neither id set, the tile gets shadeColor. An
     * overlay with orientation 0 fills the square with its own colour. Otherwise the ground colour
     * comes from bitTable when an underlay exists, and it is either filled or blitted under the
     * overlay shape.
     */
    public final void drawGroundTile(int tileX, int tileY, MapChunk chunk, MaskBlitter blitter, IntHashTable bitTable) {
        int groundColorId = chunk.tileIds[0][tileX][tileY] - 1;
        int decalColorId = chunk.secondaryTileIds[0][tileX][tileY] - 1;
        int groundColor = this.shadeColor;
        int decalColor = 16711935;
        if (groundColorId == -1 && decalColorId == -1) {
            Canvas.fillRect(tileX * this.tileSize, (63 - tileY) * this.tileSize, this.tileSize, this.tileSize, groundColor);
        }

        if (decalColorId != -1) {
            decalColor = DataType.getColor(decalColorId, this.shadeColor);
        }

        if (decalColorId > -1 && chunk.tileOrientations[0][tileX][tileY] == 0) {
            Canvas.fillRect(tileX * this.tileSize, (63 - tileY) * this.tileSize, this.tileSize, this.tileSize, decalColor);
        } else {
            if (chunk.tileIds[0][tileX][tileY] != 0) {
                // bitTable holds one colour per tile in rows of 64, so tile (3, 2) reads slot 3 +
                // 2 * 64 = 131.
                groundColor = bitTable.slots[tileX + tileY * 64];
            }

            if (decalColorId == -1) {
                Canvas.fillRect(tileX * this.tileSize, (63 - tileY) * this.tileSize, this.tileSize, this.tileSize, groundColor);
            } else {
                blitter.drawMasked(tileX * this.tileSize, (63 - tileY) * this.tileSize, groundColor, decalColor, this.tileSize, this.tileSize, chunk.tileOrientations[0][tileX][tileY], chunk.tileSubtypes[0][tileX][tileY]);
            }
        }

    }
}
