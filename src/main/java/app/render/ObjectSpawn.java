/*
 * Builds the terrain of a four-plane, 104 by 104 tile region into a SceneRenderer, and decodes one
 * spawn record that is later appended to a config definition. buildScene runs in fixed stages over
 * shared static grids: collision marks, a random drift of hue and lightness, per-plane lighting
 * and blurred underlay colours fed to addTile, normal merging and lighting of models, shifting of
 * bridge tiles down a plane, and occluder extraction from the level flags. handleEvent fills the
 * three fields from a packet, and render copies them into a new EntryRecord.
 */
package app.render;

public final class ObjectSpawn extends LayoutBase {
    public String model;
    public int tile;
    public byte orientation;

    /**
     * Expects the static height, settings, underlay, overlay and level byte grids to be loaded. It
     * sets each plane's source grids to null after use, so a second call without refilling them
     * would dereference null rows.
     */
    public static final void buildScene(SceneRenderer renderer, SessionData[] collisionData) {
        for (int plane = 0; plane < 4; ++plane) {
            for (int x = 0; x < 104; ++x) {
                for (int y = 0; y < 104; ++y) {
                    int property;
                    // A tile with settings bit 1 marks the collision map with 0x200000. When plane
                    // 1 has bit 2 at the same x,y, the mark goes one plane lower. On plane 0 that
                    // gives -1, so the tile is skipped.
                    if ((TileData2.tileSettings[plane][x][y] & 1) == 1) {
                        property = plane;
                        if ((TileData2.tileSettings[1][x][y] & 2) == 2) {
                            property = plane - 1;
                        }
                        if (property < 0) continue;
                        ((int[][])collisionData[property].data)[x][y] |= 0x200000;
                        continue;
                    }
                }
            }
        }
        // Math.random() * 5 truncates to 0..4, so each build shifts the hue offset by -2..2 and
        // clamps it to -8..8. The lightness offset does the same within -16..16. Both carry over
        // between builds.
        TileData2.hueOffset += (int)(Math.random() * 5.0) - 2;
        if (TileData2.hueOffset < -8) {
            TileData2.hueOffset = -8;
        }
        if (TileData2.hueOffset > 8) {
            TileData2.hueOffset = 8;
        }
        TileData2.lightnessOffset += (int)(Math.random() * 5.0) - 2;
        if (TileData2.lightnessOffset < -16) {
            TileData2.lightnessOffset = -16;
        }
        if (TileData2.lightnessOffset > 16) {
            TileData2.lightnessOffset = 16;
        }
        for (int i = 0; i < 4; ++i) {
            int renderPlane;
            byte[][] blendOpacity = CacheFileNames.levelBytes[i];
            // The light vector used below is (-50, -10, -50), whose length sqrt(5100) truncates to
            // 71. Times 768 >> 8, that is times 3, this gives 213.
            int blendIntensity = (int)Math.sqrt(5100.0) * 768 >> 8;
            for (int y = 1; y < 103; ++y) {
                for (int x = 1; x < 103; ++x) {
                    int tileDx = TileData2.tileHeights[i][x + 1][y] - TileData2.tileHeights[i][x - 1][y];
                    int tileDy = TileData2.tileHeights[i][x][y + 1] - TileData2.tileHeights[i][x][y - 1];
                    // The surface normal is (tileDx, 256, tileDy), built from the height
                    // differences of the four neighbours. Dividing by length scales ux, uy and the
                    // inline z term to 256.
                    int length = (int)Math.sqrt(tileDx * tileDx + 65536 + tileDy * tileDy);
                    int ux = (tileDx << 8) / length;
                    int uy = 65536 / length;
                    // Dot product with the light vector, divided by 213, plus 96. A flat tile has
                    // length 256 and uy 256, so light = -2560 / 213 + 96 = -12 + 96 = 84.
                    int light = (ux * -50 + (tileDy << 8) / length * -50 + uy * -10) / blendIntensity + 96;
                    // Shadow weight from the level bytes: half of the tile's own value, a quarter
                    // from the west and south neighbours, and an eighth from the east and north
                    // ones. It is subtracted from the light.
                    int weight = (blendOpacity[x][y + 1] >> 3) + (blendOpacity[x - 1][y] >> 2) + (blendOpacity[x][y - 1] >> 2) + (blendOpacity[x + 1][y] >> 3) + (blendOpacity[x][y] >> 1);

                    TileData2.tileLighting[x][y] = light - weight;
                }
            }

            // The five per-row accumulators are cleared for each plane because the sliding window
            // below only adds and subtracts.
            for (int y = 0; y < 104; ++y) {
                CacheFiles.hueBuffer[y] = 0;
                TileData2.saturationBuffer[y] = 0;
                CacheWriter.scratch[y] = 0;
                ComponentData.sharedValues[y] = 0;
                ComponentType.intBuffers[y] = 0;
            }

            // Sliding window along x: at step x, column x+5 is added and column x-5 removed, so
            // each row accumulator then covers columns x-4..x+5. Starting at -5 and ending at 108
            // lets the window fill and drain at the region edges.
            for (int x = -5; x < 109; ++x) {
                for (int y = 0; y < 104; ++y) {
                    int next = x + 5;
                    if (next >= 0 && next < 104) {
                        // Ids are 1-based in the low 15 bits. 0 means no underlay, so the
                        // definition is fetched at id - 1.
                        int idNext = 0x7FFF & TileLayers.underlayIds[i][next][y];
                        if (idNext > 0) {
                            PolynomialSolver entry = CacheFiles.getUnderlay(idNext - 1);
                            CacheFiles.hueBuffer[y] = CacheFiles.hueBuffer[y] + entry.hue;
                            TileData2.saturationBuffer[y] = TileData2.saturationBuffer[y] + entry.saturation;
                            CacheWriter.scratch[y] = CacheWriter.scratch[y] + entry.lightness;
                            ComponentData.sharedValues[y] = ComponentData.sharedValues[y] + entry.hueMultiplier;
                            ComponentType.intBuffers[y] = ComponentType.intBuffers[y] + 1;
                        }
                    }
                    int prev = x - 5;
                    if (prev >= 0 && prev < 104) {
                        int idPrev = TileLayers.underlayIds[i][prev][y] & 0x7FFF;
                        if (idPrev > 0) {
                            PolynomialSolver entry = CacheFiles.getUnderlay(idPrev - 1);
                            CacheFiles.hueBuffer[y] = CacheFiles.hueBuffer[y] - entry.hue;
                            TileData2.saturationBuffer[y] = TileData2.saturationBuffer[y] - entry.saturation;
                            CacheWriter.scratch[y] = CacheWriter.scratch[y] - entry.lightness;
                            ComponentData.sharedValues[y] = ComponentData.sharedValues[y] - entry.hueMultiplier;
                            ComponentType.intBuffers[y] = ComponentType.intBuffers[y] - 1;
                        }
                    }
                }
                // Only columns 1..102 produce tiles, since corner heights and lighting read x+1.
                if (x < 1 || x >= 103) continue;
                int hueSum = 0;
                int satSum = 0;
                int lightSum = 0;
                int multiplierSum = 0;
                int count = 0;
                // A second sliding window along y over the row accumulators. The sums then cover
                // the 10 by 10 block of columns x-4..x+5 and rows y-4..y+5.
                for (int y = -5; y < 109; ++y) {
                    int next = y + 5;
                    if (next >= 0 && next < 104) {
                        hueSum += CacheFiles.hueBuffer[next];
                        satSum += TileData2.saturationBuffer[next];
                        lightSum += CacheWriter.scratch[next];
                        multiplierSum += ComponentData.sharedValues[next];
                        count += ComponentType.intBuffers[next];
                    }
                    int prev = y - 5;
                    if (prev >= 0 && prev < 104) {
                        hueSum -= CacheFiles.hueBuffer[prev];
                        satSum -= TileData2.saturationBuffer[prev];
                        lightSum -= CacheWriter.scratch[prev];
                        multiplierSum -= ComponentData.sharedValues[prev];
                        count -= ComponentType.intBuffers[prev];
                    }
                    if (y < 1 || y >= 103) continue;
                    int cycle = GameClient.cycle;
                    if (i < TileData2.lowestPlane) {
                        TileData2.lowestPlane = i;
                    }
                    int underlayId = TileLayers.underlayIds[i][x][y] & 0x7FFF;
                    int overlayId = 0x7FFF & RegionLoader.tileOverlays[i][x][y];
                    // Tiles with neither an underlay nor an overlay are not added to the renderer.
                    if (underlayId <= 0 && overlayId <= 0) continue;
                    int swHeight = TileData2.tileHeights[i][x][y];
                    int seHeight = TileData2.tileHeights[i][x + 1][y];
                    int neHeight = TileData2.tileHeights[i][x + 1][y + 1];
                    int nwHeight = TileData2.tileHeights[i][x][y + 1];
                    int swLight = TileData2.tileLighting[x][y];
                    int seLight = TileData2.tileLighting[x + 1][y];
                    int neLight = TileData2.tileLighting[x + 1][y + 1];
                    int nwLight = TileData2.tileLighting[x][y + 1];
                    int jitteredColor;
                    int underlayColor;
                    if (underlayId > 0) {
                        // When this tile has an underlay, it lies inside its own window, so count
                        // is at least 1. Hue is the multiplier-weighted average scaled by 256.
                        int hue = hueSum * 256 / multiplierSum;
                        int saturation = satSum / count;
                        int lightness = lightSum / count;
                        underlayColor = ShadeMath.shade(hue, saturation, lightness);
                        // + binds tighter than &, so the jittered hue wraps: 250 + 8 = 258 becomes
                        // 2. Lightness is clamped to 0..255 instead. underlayColor keeps the
                        // unjittered values, and jitteredColor feeds only underlayRgb.
                        hue = hue + TileData2.hueOffset & 0xFF;
                        if ((lightness += TileData2.lightnessOffset) < 0) {
                            lightness = 0;
                        } else if (lightness > 255) {
                            lightness = 255;
                        }
                        jitteredColor = ShadeMath.shade(hue, saturation, lightness);
                    } else {
                        // -1 marks no underlay colour and is still passed through adjustBrightness
                        // for every corner.
                        jitteredColor = -1;
                        underlayColor = -1;
                    }
                    // An upper-plane tile gets 0x924 in levelFlags when all four corner heights
                    // match and it is neither a shaped tile without underlay nor under an overlay
                    // whose dirty flag is false. 0x924 is 4 | 32 | 256 | 2048, the flat-occluder
                    // mask of each of the four occluder levels below.
                    if (i > 0) {
                        boolean treatAsFlat = true;
                        if (underlayId == 0 && CacheFiles.overlayShapes[i][x][y] != 0) {
                            treatAsFlat = false;
                        }
                        if (overlayId > 0 && !CacheFiles.getOverlay(overlayId - 1).dirty) {
                            treatAsFlat = false;
                        }
                        if (treatAsFlat && seHeight == swHeight && swHeight == neHeight && swHeight == nwHeight) {
                            CacheFileNames.levelFlags[i][x][y] = CacheFileNames.levelFlags[i][x][y] | 0x924;
                        }
                    }
                    int underlayRgb = 0;
                    if (jitteredColor != -1) {
                        underlayRgb = RasterTables.colorPalette[ConfigDefinition.adjustBrightness(jitteredColor, 96)];
                    }
                    // Underlay-only tiles go in with shape 0, rotation 0, texture -1 and zero
                    // overlay colours. Each corner is lit by its own tileLighting value.
                    if (overlayId == 0) {
                        renderer.addTile(i, x, y, 0, 0, -1, swHeight, seHeight, neHeight, nwHeight, ConfigDefinition.adjustBrightness(underlayColor, swLight), ConfigDefinition.adjustBrightness(underlayColor, seLight), ConfigDefinition.adjustBrightness(underlayColor, neLight), ConfigDefinition.adjustBrightness(underlayColor, nwLight), 0, 0, 0, 0, underlayRgb, 0);
                        continue;
                    }
                    // Shape is the stored value plus one. The underlay-only call above passes 0.
                    int shape = CacheFiles.overlayShapes[i][x][y] + 1;
                    byte rotation = CacheEntry.overlayRotations[i][x][y];
                    ClientHelper def = CacheFiles.getOverlay(overlayId - 1);
                    int texture = def.sizeY;
                    int overlayColor;
                    int minimapColor;
                    // Three cases. A texture id of 0 or more takes its colour from the sprite bank
                    // and uses -1 as overlay colour. The single special sizeX value sets both
                    // colours to -2 and drops the texture, so overlayRgb stays 0. Otherwise the
                    // definition's hue, saturation and lightness are shaded, with the jitter
                    // applied only to minimapColor.
                    if (texture >= 0) {
                        minimapColor = RasterTables.defaultContext.spriteBank.getDelay(texture);
                        overlayColor = -1;
                    } else if (def.sizeX == 16711935) {
                        overlayColor = -2;
                        texture = -1;
                        minimapColor = -2;
                    } else {
                        overlayColor = ShadeMath.shade(def.hue, def.saturation, def.lightness);
                        int hue = def.hue + TileData2.hueOffset & 0xFF;
                        int lightness = def.lightness + TileData2.lightnessOffset;
                        if (lightness < 0) {
                            lightness = 0;
                        } else if (lightness > 255) {
                            lightness = 255;
                        }
                        minimapColor = ShadeMath.shade(hue, def.saturation, lightness);
                    }
                    int overlayRgb = 0;
                    if (minimapColor != -2) {
                        overlayRgb = RasterTables.colorPalette[NodeListIterator.adjustBrightness(minimapColor, 96)];
                    }
                    // When offsetX is not -1, a second jittered colour built from count, capacity
                    // and ticks replaces overlayRgb.
                    if (def.offsetX != -1) {
                        int hue = def.count + TileData2.hueOffset & 0xFF;
                        int lightness = def.ticks + TileData2.lightnessOffset;
                        if (lightness < 0) {
                            lightness = 0;
                        } else if (lightness > 255) {
                            lightness = 255;
                        }
                        int secondary = ShadeMath.shade(hue, def.capacity, lightness);
                        overlayRgb = RasterTables.colorPalette[NodeListIterator.adjustBrightness(secondary, 96)];
                    }
                    // Underlay corners use ConfigDefinition.adjustBrightness and overlay corners
                    // use NodeListIterator.adjustBrightness, each with the same per-corner light.
                    renderer.addTile(i, x, y, shape, rotation, texture, swHeight, seHeight, neHeight, nwHeight, ConfigDefinition.adjustBrightness(underlayColor, swLight), ConfigDefinition.adjustBrightness(underlayColor, seLight), ConfigDefinition.adjustBrightness(underlayColor, neLight), ConfigDefinition.adjustBrightness(underlayColor, nwLight), NodeListIterator.adjustBrightness(overlayColor, swLight), NodeListIterator.adjustBrightness(overlayColor, seLight), NodeListIterator.adjustBrightness(overlayColor, neLight), NodeListIterator.adjustBrightness(overlayColor, nwLight), underlayRgb, overlayRgb);
                }
            }

            for (int x = 1; x < 103; ++x) {
                for (int y = 1; y < 103; ++y) {
                    NodeCache stack = CacheWriter.cache;
                    // Each tile's render plane goes into maxHealth. It is 0 when settings bit 8 is
                    // set, one lower when plane 1 has bit 2 at this position, and otherwise the
                    // tile's own plane.
                    if ((TileData2.tileSettings[i][y][x] & 8) != 0) {
                        renderPlane = 0;
                    } else if (i > 0 && (TileData2.tileSettings[1][y][x] & 2) != 0) {
                        renderPlane = i - 1;
                    } else {
                        renderPlane = i;
                    }
                    Character tile = renderer.tiles[i][y][x];
                    if (tile == null) continue;
                    tile.maxHealth = renderPlane;
                }
            }
            // This plane's source grids are dropped once it is built. The later stages read only
            // tileHeights, tileSettings, levelFlags and the renderer's tiles.
            TileLayers.underlayIds[i] = null;
            RegionLoader.tileOverlays[i] = null;
            CacheFiles.overlayShapes[i] = null;
            CacheEntry.overlayRotations[i] = null;
            CacheFileNames.levelBytes[i] = null;
        }
        // This pass runs only after every plane's tiles exist, because merging reads neighbouring
        // tiles. Each Model3 has its normals merged first and is then replaced by the result of
        // light(), using the same (-50, -10, -50) direction as the terrain. Merging must therefore
        // come before lighting.
        for (int i = 0; i < 4; ++i) {
            for (int y = 0; y < 104; ++y) {
                for (int xi = 0; xi < 104; ++xi) {
                    Character tile = renderer.tiles[i][y][xi];
                    if (tile == null) continue;
                    StringUtils path = tile.movement;
                    if (path != null && path.head instanceof Model3) {
                        Model3 front = (Model3)path.head;
                        renderer.mergeLocalNormals(front, i, y, xi, 1, 1);
                        // When both wall models are Model3, they are also merged with each other
                        // before either is lit.
                        if (path.tail instanceof Model3) {
                            Model3 back = (Model3)path.tail;
                            renderer.mergeLocalNormals(back, i, y, xi, 1, 1);
                            Model3.mergeNormals(front, back, 0, 0, 0, false);
                            path.tail = back.light(back.ambient, back.contrast, -50, -10, -50);
                        }
                        path.head = front.light(front.ambient, front.contrast, -50, -10, -50);
                    }
                    for (int z = 0; z < tile.effectCount; ++z) {
                        SceneObject paths = tile.effects[z];
                        if (paths == null || !(paths.model instanceof Model3)) continue;
                        Model3 model = (Model3)paths.model;
                        // Effects are merged over their whole footprint. For example, minX 10 and
                        // maxX 11 give a width of 2.
                        renderer.mergeLocalNormals(model, i, y, xi, paths.maxX - paths.minX + 1, paths.maxY - paths.minY + 1);
                        paths.model = model.light(model.ambient, model.contrast, -50, -10, -50);
                    }
                    ObjectEntry entry = tile.stats;
                    if (entry == null || !(entry.model instanceof Model3)) continue;
                    Model3 model = (Model3)entry.model;
                    // Ground decoration merges only with forward neighbours: row y at column xi+1,
                    // and row y+1 at columns xi-1..xi+1. The skip test drops the tile itself and
                    // (y, xi-1), so each pair is merged once. Offsets are 128 per tile plus the
                    // height difference.
                    for (int xi1 = y; xi1 <= y + 1; ++xi1) {
                        if (xi1 < 0 || xi1 >= 104) continue;
                        for (int yi1 = xi - 1; yi1 <= xi + 1; ++yi1) {
                            if (yi1 < 0 || yi1 >= 104 || xi1 < y + 1 && yi1 < xi + 1) continue;
                            Character otherTile = renderer.tiles[i][xi1][yi1];
                            if (otherTile == null || otherTile.stats == null || !(otherTile.stats.model instanceof Model3)) continue;
                            int elevationOffset = renderer.getTileHeight(i, xi1, yi1) - renderer.getTileHeight(i, y, xi);
                            Model3.mergeNormals(model, (Model3)otherTile.stats.model, (xi1 - y) * 128, elevationOffset, (yi1 - xi) * 128, true);
                        }
                    }
                    entry.model = model.light(model.ambient, model.contrast, -50, -10, -50);
                }
            }
        }
        for (int xi = 0; xi < 104; ++xi) {
            for (int yi = 0; yi < 104; ++yi) {
                // Where plane 1 has settings bit 2, each tile moves down one plane: tiles[z] takes
                // tiles[z+1] for z 0..2 and its id is decremented. Effects whose tag bits 14-15
                // equal 2 and whose origin is this tile also drop one plane.
                if ((TileData2.tileSettings[1][xi][yi] & 2) != 2) continue;
                // The original plane-0 tile is captured before it is overwritten and then hung on
                // the new plane-0 tile as linked. Plane 3 is emptied because its tile now sits on
                // plane 2.
                Character baseTile = renderer.tiles[0][xi][yi];
                Character aboveTile = null;
                for (int z = 0; z < 3; ++z) {
                    Character tile;
                    aboveTile = tile = renderer.tiles[z + 1][xi][yi];
                    renderer.tiles[z][xi][yi] = tile;
                    if (tile == null) continue;
                    aboveTile.id--;
                    for (int effectIdx = 0; effectIdx < aboveTile.effectCount; ++effectIdx) {
                        SceneObject effect = aboveTile.effects[effectIdx];
                        if ((int)(effect.tag >>> 14 & 3L) != 2 || effect.minX != xi || effect.minY != yi) continue;
                        effect.plane--;
                    }
                }
                if (renderer.tiles[0][xi][yi] == null) {
                    renderer.tiles[0][xi][yi] = new Character(0, xi, yi);
                }
                renderer.tiles[0][xi][yi].linked = baseTile;
                renderer.tiles[3][xi][yi] = null;
            }
        }
        // The three masks shift left by 3 bits per level: level 0 uses 1, 2 and 4, and level 3
        // uses 512, 1024 and 2048. Level n scans planes 0..n.
        int powLevel = 2;
        int flagBase = 1;
        int powLevel2 = 4;
        for (int level = 0; level < 4; ++level) {
            if (level > 0) {
                powLevel <<= 3;
                powLevel2 <<= 3;
                flagBase <<= 3;
            }
            for (int plane = 0; plane <= level; ++plane) {
                // x and y run to 104 inclusive, and the run searches read up to index 104.
                // levelFlags therefore needs at least 105 entries in both tile dimensions.
                for (int y = 0; y <= 104; ++y) {
                    for (int x = 0; x <= 104; ++x) {
                        // Occluders spanning planes along the y axis
                        if ((CacheFileNames.levelFlags[plane][x][y] & flagBase) != 0) {
                            int minY;
                            for (minY = y; minY > 0 && (CacheFileNames.levelFlags[plane][x][minY - 1] & flagBase) != 0; --minY) {}
                            int maxY;
                            for (maxY = y; maxY < 104 && (CacheFileNames.levelFlags[plane][x][maxY + 1] & flagBase) != 0; ++maxY) {}
                            // The run is grown down, then up through planes, while every tile of
                            // the run is flagged there. highest stops at the current level.
                            int lowest = plane;
                            lowestSearch:
                            while (lowest > 0) {
                                for (int tileY = minY; tileY <= maxY; ++tileY) {
                                    if ((CacheFileNames.levelFlags[lowest - 1][x][tileY] & flagBase) == 0) {
                                        break lowestSearch;
                                    }
                                }
                                --lowest;
                            }
                            int highest = plane;
                            highestSearch:
                            while (highest < level) {
                                for (int tileY = minY; tileY <= maxY; ++tileY) {
                                    if ((CacheFileNames.levelFlags[highest + 1][x][tileY] & flagBase) == 0) {
                                        break highestSearch;
                                    }
                                }
                                ++highest;
                            }
                            // A wall qualifies when tiles times planes reaches 8. For example, a
                            // 4-tile run on 2 planes qualifies, while a 7-tile run on one plane
                            // does not. Top is the highest plane's height at minY minus 240.
                            if ((maxY - minY + 1) * (highest + 1 - lowest) >= 8) {
                                int top = TileData2.tileHeights[highest][x][minY] - 240;
                                int bottom = TileData2.tileHeights[lowest][x][minY];
                                int worldX = x * 128;
                                SceneRenderer.addOccluder(level, 1, worldX, worldX, minY * 128, maxY * 128 + 128, top, bottom);
                                // Clearing the bits over the whole block stops any tile in it from
                                // starting a second occluder later in the scan. The clear loop
                                // reuses lowest as its counter.
                                for (; lowest <= highest; ++lowest) {
                                    for (int tileY = minY; tileY <= maxY; ++tileY) {
                                        CacheFileNames.levelFlags[lowest][x][tileY] &= ~flagBase;
                                    }
                                }
                            }
                        }
                        // Occluders spanning planes along the x axis
                        if ((CacheFileNames.levelFlags[plane][x][y] & powLevel) != 0) {
                            int minX;
                            for (minX = x; minX > 0 && (CacheFileNames.levelFlags[plane][minX - 1][y] & powLevel) != 0; --minX) {}
                            int maxX;
                            for (maxX = x; maxX < 104 && (CacheFileNames.levelFlags[plane][maxX + 1][y] & powLevel) != 0; ++maxX) {}
                            int lowest = plane;
                            lowestSearch:
                            while (lowest > 0) {
                                for (int tileX = minX; tileX <= maxX; ++tileX) {
                                    if ((CacheFileNames.levelFlags[lowest - 1][tileX][y] & powLevel) == 0) {
                                        break lowestSearch;
                                    }
                                }
                                --lowest;
                            }
                            int highest = plane;
                            highestSearch:
                            while (highest < level) {
                                for (int tileX = minX; tileX <= maxX; ++tileX) {
                                    if ((CacheFileNames.levelFlags[highest + 1][tileX][y] & powLevel) == 0) {
                                        break highestSearch;
                                    }
                                }
                                ++highest;
                            }
                            // The same test along x gives an occluder of type 2 with a fixed world
                            // y.
                            if ((highest + 1 - lowest) * (maxX - minX + 1) >= 8) {
                                int top = TileData2.tileHeights[highest][minX][y] - 240;
                                int bottom = TileData2.tileHeights[lowest][minX][y];
                                int worldY = y * 128;
                                SceneRenderer.addOccluder(level, 2, minX * 128, maxX * 128 + 128, worldY, worldY, top, bottom);
                                for (; lowest <= highest; ++lowest) {
                                    for (int tileX = minX; tileX <= maxX; ++tileX) {
                                        CacheFileNames.levelFlags[lowest][tileX][y] &= ~powLevel;
                                    }
                                }
                            }
                        }
                        // Flat occluders within a single plane
                        if ((CacheFileNames.levelFlags[plane][x][y] & powLevel2) != 0) {
                            int minY;
                            for (minY = y; minY > 0 && (CacheFileNames.levelFlags[plane][x][minY - 1] & powLevel2) != 0; --minY) {}
                            int maxY;
                            for (maxY = y; maxY < 104 && (CacheFileNames.levelFlags[plane][x][maxY + 1] & powLevel2) != 0; ++maxY) {}
                            // The run along y is widened west and east while each whole column of
                            // it is flagged, giving a rectangle on this plane.
                            int minX = x;
                            westSearch:
                            while (minX > 0) {
                                for (int tileY = minY; tileY <= maxY; ++tileY) {
                                    if ((CacheFileNames.levelFlags[plane][minX - 1][tileY] & powLevel2) == 0) {
                                        break westSearch;
                                    }
                                }
                                --minX;
                            }
                            int maxX = x;
                            eastSearch:
                            while (maxX < 104) {
                                for (int tileY = minY; tileY <= maxY; ++tileY) {
                                    if ((CacheFileNames.levelFlags[plane][maxX + 1][tileY] & powLevel2) == 0) {
                                        break eastSearch;
                                    }
                                }
                                ++maxX;
                            }
                            // A flat occluder needs at least 4 tiles, such as 2 by 2. It uses the
                            // height at its minimum corner for both top and bottom.
                            if ((maxY - minY + 1) * (maxX - minX + 1) >= 4) {
                                int height = TileData2.tileHeights[plane][minX][minY];
                                SceneRenderer.addOccluder(level, 4, minX * 128, maxX * 128 + 128, minY * 128, maxY * 128 + 128, height, height);
                                for (; minX <= maxX; ++minX) {
                                    for (int tileY = minY; tileY <= maxY; ++tileY) {
                                        CacheFileNames.levelFlags[plane][minX][tileY] &= ~powLevel2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void handleEvent(PacketBuffer builder) {
        // A first byte of 255 is consumed as a marker. Any other value is the start of an 8-byte
        // long, so the position steps back and the long is read and discarded.
        if (builder.readUnsignedByte() != 255) {
            --builder.position;
            builder.readLong();
        }
        this.model = builder.readNullableString();
        this.tile = builder.readUnsignedShort();
        this.orientation = builder.readSignedByte();
        // The trailing long is read only to move past it. The read order must match the encoded
        // record.
        builder.readLong();
    }

    @Override
    public final void render(ConfigDefinition def) {
        // Each call appends a new EntryRecord, so rendering twice adds two entries.
        EntryRecord entry = new EntryRecord();
        entry.nameKey = new CacheKey(this.model);
        entry.index = this.tile;
        entry.kind = this.orientation;
        def.entries.add(entry);
        // values is reset to null each time an entry is added.
        def.values = null;
    }
}
