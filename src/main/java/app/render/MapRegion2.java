/*
 * Builds and draws a world map area from an archive. load decodes the "details" and "compositemap"
 * files into a MapRegion, then fills a column-by-row grid of MapTileRenderer tiles spanning
 * minX..maxX and minY..maxY; offsetX/offsetY give the area's origin in map units. computeRange
 * turns a map-unit viewport into a clamped block of tile indices, which drawRegion and pickAt both
 * walk with the same tile-to-screen formula. drawRegion stores each element's screen x and y, and
 * the hit tests in pickAt read those stored values. Two static helpers reset frame timing and
 * queue scene tasks.
 */
package app.render;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MapRegion2 {

    public final ModelSprite[] layers;
    public final HashMap textureMap;
    public final DownloadChunk mapArchive;
    public final DownloadChunk spriteArchive;
    /**
     * Stays null when the archive has no "compositetexture" file for the loaded name.
     */
    public Raster compositeTexture;
    /**
     * Indexed [column][row] relative to the decoder's minX/minY. load fills every cell, first from
     * decoration records, then with plain tiles.
     */
    public MapTileRenderer[][] tiles;

    /**
     * True only once load has finished; until then pickAt returns no hits.
     */
    public boolean loaded;

    public int heightPx;
    /**
     * offsetX/offsetY are minX*64 and minY*64, the map-unit position of tile [0][0]; widthPx and
     * heightPx are the column and row counts times 64.
     */
    public int offsetX;
    public int offsetY;

    public MapRegion decoder;
    public int widthPx;
    /**
     * Set when load starts and never cleared, so load runs at most once per instance, even when
     * decoding fails.
     */
    public boolean loadStarted;
    /**
     * Maps an element key to a LinkedList of the elements with that key; rebuildIndex refills it.
     */
    public HashMap locIndex;
    public final HashMap registry;
    public int tileScale;

    public MapRegion2(ModelSprite[] layers, HashMap textureMap, DownloadChunk mapArchive, DownloadChunk spriteArchive) {
        this.loaded = false;
        this.loadStarted = false;
        this.registry = new HashMap();
        this.tileScale = 0;
        this.layers = layers;
        this.textureMap = textureMap;
        this.mapArchive = mapArchive;
        this.spriteArchive = spriteArchive;
    }

    /**
     * Resets the frame timer, clears both 32-entry timestamp arrays, and zeroes the pending tick
     * count.
     */
    public static final void reset() {
        ScriptOps4.frameTimer.reset();

        for(int i = 0; i < 32; ++i) {
            GameShell.frameTimestamps[i] = 0L;
        }

        for(int i = 0; i < 32; ++i) {
            GameShell.cycleTimestamps[i] = 0L;
        }

        GameShell.pendingTicks = 0;
    }

    /**
     * Resets the CacheRegistry2 counters and lists. If there are no active slots, or both
     * arguments are zero, it resets everything through ScriptOps3. Otherwise it queues three tasks
     * on loadedList in this order: a DelayFadeTask with loadCount, a FadeTask with failCount and a
     * ConcurrentTask over the active slots.
     */
    public static void initScene(int loadCount, int failCount) {
        DownloadChunk archive = ClientState.archive;
        CacheRegistry2.loadCount = loadCount;
        CacheRegistry2.failCount = failCount;
        CacheRegistry2.retryCount = 0;
        CacheRegistry2.totalCount = 0;
        CacheRegistry2.readySlots.clear();
        ArrayList loadedList = CacheRegistry2.loadedList;
        loadedList.clear();
        ArrayList activeSlots = CacheRegistry2.activeSlots;
        if (activeSlots.isEmpty() || loadCount == 0 && failCount == 0) {
            ScriptOps3.resetAll();
        } else {
            CacheRegistry2.loadedList.add(new DelayFadeTask(null, CacheRegistry2.loadCount));
            CacheRegistry2.loadedList.add(new FadeTask(null, CacheRegistry2.failCount));
            // The slots are copied into a new list, so later changes to activeSlots do not change
            // the task's job list.
            ArrayList jobs = new ArrayList();

            for (MusicTrack job : (ArrayList<MusicTrack>) activeSlots) {
                jobs.add(job);
            }

            CacheRegistry2.loadedList.add(new ConcurrentTask(jobs, 1));
        }

    }

    /**
     * Clears locIndex and refills it from every tile's filteredSprites and minimapEntities.
     * Elements with a negative key are left out, and elements sharing a key are appended in the
     * order they are visited.
     */
    public final void rebuildIndex() {
        if (this.locIndex == null) {
            this.locIndex = new HashMap();
        }

        this.locIndex.clear();

        for (int column = 0; column < this.tiles.length; ++column) {
            for (int row = 0; row < this.tiles[column].length; ++row) {
                MapTileRenderer tile = this.tiles[column][row];
                // Throws NullPointerException on an empty grid cell, so this must run only after
                // load has filled tiles.
                tile.getClass();
                LinkedList elements = new LinkedList();
                elements.addAll(tile.filteredSprites);
                elements.addAll(tile.minimapEntities.values());
                Iterator iterator = elements.iterator();

                while (iterator.hasNext()) {
                    MapElement element = (MapElement) iterator.next();
                    if (element.isValid()) {
                        int key = element.getKey();
                        if (!this.locIndex.containsKey(key)) {
                            LinkedList bucket = new LinkedList();
                            bucket.add(element);
                            this.locIndex.put(key, bucket);
                        } else {
                            ((List) this.locIndex.get(key)).add(element);
                        }
                    }
                }
            }
        }

    }

    /**
     * Gives screen pixels per map unit, clamped to 1..8 and snapped to the nearest whole number
     * when within 0.05 of it: 500/256 = 1.953 becomes 2.0, while 700/256 = 2.734 is kept.
     */
    public static float computeScale(int screenSpan, int mapSpan) {
        float scale = (float) screenSpan / (float) mapSpan;
        if (scale > 8.0F) {
            return 8.0F;
        } else if (scale < 1.0F) {
            return 1.0F;
        } else {
            float rounded = (float) Math.round(scale);
            return Math.abs(rounded - scale) < 0.05F ? rounded : scale;
        }
    }

    /**
     * Draws the tiles under the map-unit viewport left..right by top..bottom onto the screen span
     * screenLeft..screenRight, with screenBottom as the bottom edge. When highlighted is given and
     * flashCount is positive, a second pass then draws blinking markers, so they sit above the
     * labels of every tile.
     */
    public final void drawRegion(int left, int top, int right, int bottom, int screenLeft, int screenRight, int screenBottom, HashSet hidden, HashSet highlighted, int flashCount, int flashColor, boolean refreshViews) {
        Widget2 range = this.computeRange(left, top, right, bottom);
        // tileSize is the on-screen size of one 64-unit tile; at scale 2 it is 128 pixels.
        int tileSize = (int) (64.0F * computeScale(screenRight - screenLeft, right - left));
        int originX = this.offsetX + left;
        int originY = this.offsetY + top;

        int tileX;
        int tileY;
        for (tileX = range.width; tileX < range.width + range.x; ++tileX) {
            for (tileY = range.height; tileY < range.height + range.y; ++tileY) {
                // refreshViews re-initialises each TileView entity on the tile before the tile is
                // drawn.
                if (refreshViews) {
                    for (MapElement view : (Collection<MapElement>) tiles[tileX][tileY].minimapEntities.values()) {
                        if (view instanceof TileView) {
                            ((TileView) view).init();
                        }
                    }
                }

                MapTileRenderer tile = this.tiles[tileX][tileY];
                // Map y grows upward and screen y grows downward, so drawY is the tile's top edge,
                // taken up from screenBottom by the tile's top at regionY*64 + 64. Example:
                // tileSize 128 and regionX*64 - originX = 64 give drawX = screenLeft + 128.
                int drawX = screenLeft + (tile.regionX * 64 - originX) * tileSize / 64;
                int drawY = screenBottom - (tile.regionY * 64 - originY + 64) * tileSize / 64;
                HashSet skipped;
                // A null hidden set hides nothing.
                if (hidden == null) {
                    skipped = new HashSet();
                } else {
                    skipped = hidden;
                }

                float scale = (float) tileSize / 64.0F;
                float halfScale = scale / 2.0F;
                for (Map.Entry entry : (Set<Map.Entry>) tile.minimapEntities.entrySet()) {
                    PackedPosition position = (PackedPosition) entry.getKey();
                    // Entity positions are tile-local units with y pointing up; each label is
                    // shifted back by half a unit's width and height.
                    int labelX = (int) ((float) drawX + (float) position.x * scale - halfScale);
                    int labelY = (int) ((float) (drawY + tileSize) - (float) position.y * scale - halfScale);
                    MapElement element = (MapElement) entry.getValue();
                    if (element != null && element.isValid()) {
                        // These stored screen positions are what hitTest and the marker pass read
                        // later.
                        element.x = labelX;
                        element.y = labelY;
                        // Entities are hidden by their definition's category, while the filtered
                        // sprites below are hidden by their own key.
                        if (!skipped.contains(ScriptOps2.getOrCreateDef(element.getKey()).category)) {
                            tile.drawLabel(element, labelX, labelY, scale);
                        }
                    }
                }

                Iterator sprites = tile.filteredSprites.iterator();

                while (sprites.hasNext()) {
                    MapElement sprite = (MapElement) sprites.next();
                    if (sprite.isValid()) {
                        PackedPosition target = sprite.target;
                        // Sprites take their tile-local position from target modulo 64. The term
                        // 63 - localY flips y, so local row 63 lands on the tile's top edge.
                        int localX = target.x % 64;
                        int localY = target.y % 64;
                        sprite.x = (int) ((float) drawX + (float) localX * scale);
                        sprite.y = (int) ((float) drawY + (float) (63 - localY) * scale);
                        if (!skipped.contains(sprite.getKey())) {
                            tile.drawLabel(sprite, sprite.x, sprite.y, scale);
                        }
                    }
                }
            }
        }

        // This pass reuses the x and y stored above. Entities are matched by key and sprites by
        // definition category, the reverse of the hidden check.
        if (highlighted != null && flashCount > 0) {
            for (tileX = range.width; tileX < range.width + range.x; ++tileX) {
                for (tileY = range.height; tileY < range.height + range.y; ++tileY) {
                    MapTileRenderer tile = this.tiles[tileX][tileY];
                    Iterator entities = tile.minimapEntities.values().iterator();

                    while (entities.hasNext()) {
                        MapElement element = (MapElement) entities.next();
                        if (element.isValid()) {
                            int key = element.getKey();
                            if (highlighted.contains(key)) {
                                MapTileRenderer.drawBlinkingMarker(ScriptOps2.getOrCreateDef(key), element.x, element.y, flashCount, flashColor);
                            }
                        }
                    }

                    Iterator sprites = tile.filteredSprites.iterator();

                    while (sprites.hasNext()) {
                        MapElement sprite = (MapElement) sprites.next();
                        if (sprite.isValid()) {
                            ObjectDef definition = ScriptOps2.getOrCreateDef(sprite.getKey());
                            if (definition != null && highlighted.contains(definition.category)) {
                                MapTileRenderer.drawBlinkingMarker(definition, sprite.x, sprite.y, flashCount, flashColor);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Reads the "details" and "compositemap" files for name, decodes them, sizes the tile grid and
     * creates every tile. If decoding throws IllegalStateException it returns with loaded still
     * false, and because loadStarted stays true, later calls do nothing.
     */
    public final void load(DownloadChunk archive, String name, boolean primaryOption, boolean secondaryOption) {
        if (!this.loadStarted) {
            this.loaded = false;
            this.loadStarted = true;
            System.nanoTime();
            int groupId = archive.getGroupId("details");
            int fileId = archive.getFileId(groupId, name);
            PacketBuffer details = new PacketBuffer(archive.getFileByName("details", name));
            PacketBuffer composite = new PacketBuffer(archive.getFileByName("compositemap", name));
            System.nanoTime();
            System.nanoTime();
            this.decoder = new MapRegion();

            try {
                this.decoder.decode(details, composite, fileId, primaryOption, secondaryOption);
            } catch (IllegalStateException e) {
                return;
            }

            WorldMapArea area = this.decoder;
            int originX = area.origin.x;
            // Example: minX 50 and maxX 52 give offsetX 3200, three columns and widthPx 192.
            this.offsetX = area.minX * 64;
            this.offsetY = area.minY * 64;
            int columns = area.maxX - area.minX + 1;
            this.widthPx = columns * 64;
            int rows = area.maxY - area.minY + 1;
            this.heightPx = rows * 64;
            System.nanoTime();
            System.nanoTime();
            // The shared MapTileRenderer.SHADOW_STYLE cache is emptied before the new tiles are
            // built: its queue is unlinked, its hash table cleared and available reset to
            // capacity.
            ScriptBuffer shadowStyle = MapTileRenderer.SHADOW_STYLE;
            NodeList queue = (NodeList) shadowStyle.queue;
            // Unlink every queued node until only the sentinel remains.
            while (true) {
                LinkedNode sentinel = (LinkedNode) queue.sentinel;
                LinkedNode next = sentinel.queueNext;
                if (next == sentinel) {
                    break;
                }
                next.detach();
            }
            ((NodeHashTable) shadowStyle.table).clear();
            shadowStyle.available = shadowStyle.capacity;
            this.tiles = new MapTileRenderer[columns][rows];
            Iterator records = this.decoder.decorations.iterator();

            int x;
            int y;
            int index;
            while (records.hasNext()) {
                SocketConnection record = (SocketConnection) records.next();
                x = record.regionWidth;
                y = record.regionHeight;
                // Decoration records carry absolute region coordinates, so subtracting minX/minY
                // gives the grid cell. The tile made there takes the record as its owner.
                index = x - area.minX;
                int row = y - area.minY;
                this.tiles[index][row] = new MapTileRenderer(x, y, this.decoder.mapIconId, this.textureMap);
                MapTileRenderer tile = this.tiles[index][row];
                LinkedList entries = this.decoder.pendingEntries;
                tile.minimapEntities.clear();
                tile.owner = record;
                tile.collectLocalEntries(entries);
            }

            for (x = 0; x < columns; ++x) {
                for (y = 0; y < rows; ++y) {
                    // Cells that no decoration filled get a plain tile, and the spawn points lying
                    // in that region are queued as its pending sprites.
                    if (this.tiles[x][y] == null) {
                        this.tiles[x][y] = new MapTileRenderer(area.minX + x, area.minY + y, area.mapIconId, this.textureMap);
                        MapTileRenderer tile = this.tiles[x][y];
                        HashSet spawnPoints = this.decoder.spawnPoints;
                        LinkedList entries = this.decoder.pendingEntries;
                        tile.minimapEntities.clear();
                        Iterator points = spawnPoints.iterator();

                        while (points.hasNext()) {
                            MapChunk chunk = (MapChunk) points.next();
                            if (chunk.regionWidth == tile.regionX && chunk.regionHeight == tile.regionY) {
                                tile.pendingSprites.add(chunk);
                            }
                        }

                        tile.collectLocalEntries(entries);
                    }
                }
            }

            System.nanoTime();
            System.nanoTime();
            if (archive.hasFile("compositetexture", name)) {
                this.compositeTexture = TextureFactory.decode(archive.getFileByName("compositetexture", name));
            }

            System.nanoTime();

            // Once everything needed has been read, the archive's group data and files are
            // dropped.
            for (index = 0; index < archive.groupData.length; ++index) {
                archive.groupData[index] = null;
            }

            archive.clearFiles();
            this.loaded = true;
        }
    }

    /**
     * Returns a Widget2 whose fields are reused: width and height hold the first tile column and
     * row, x and y the number of columns and rows. The start is clamped to zero and the count to
     * the grid size. Example: offsetX 3200, left 0 and right 640 give start column 0 and 11
     * columns; on an 8-column grid x becomes 8.
     */
    public final Widget2 computeRange(int left, int top, int right, int bottom) {
        Widget2 rect = new Widget2(3);
        int ox = this.offsetX;
        int oy = this.offsetY;
        int startTileX = (left + ox) / 64;
        int startTileY = (top + oy) / 64;
        int endTileX = (right + ox) / 64;
        int endTileY = (bottom + oy) / 64;
        rect.x = endTileX - startTileX + 1;
        rect.y = endTileY - startTileY + 1;
        rect.width = startTileX - this.decoder.minX;
        rect.height = startTileY - this.decoder.minY;
        // A start before the grid shrinks the count by the same amount, so the range still ends at
        // the same tile.
        if (rect.width < 0) {
            rect.x += rect.width;
            rect.width = 0;
        }
        if (rect.width > this.tiles.length - rect.x) {
            rect.x = this.tiles.length - rect.width;
        }
        if (rect.height < 0) {
            rect.y += rect.height;
            rect.height = 0;
        }
        if (rect.height > this.tiles[0].length - rect.y) {
            rect.y = this.tiles[0].length - rect.height;
        }
        rect.x = Math.min(rect.x, this.tiles.length);
        rect.y = Math.min(rect.y, this.tiles[0].length);
        return rect;
    }

    /**
     * Returns the valid elements whose hitTest accepts the mouse point, testing only the tile
     * square that contains it. It uses drawRegion's layout with screenY + screenHeight as the
     * bottom edge. hitTest reads the positions drawRegion last stored, so results match the most
     * recent draw.
     */
    public final LinkedList pickAt(int left, int top, int right, int bottom, int screenX, int screenY, int screenWidth, int screenHeight, int mouseX, int mouseY) {
        LinkedList hits = new LinkedList();
        if (!this.loaded) {
            return hits;
        }
        Widget2 range = this.computeRange(left, top, right, bottom);
        int tileSize = (int) (64.0F * computeScale(screenWidth, right - left));
        int ox = this.offsetX + left;
        int oy = this.offsetY + top;

        for (int ix = range.width; ix < range.width + range.x; ++ix) {
            for (int iy = range.height; iy < range.height + range.y; ++iy) {
                MapTileRenderer tile = this.tiles[ix][iy];
                int px = screenX + (tile.regionX * 64 - ox) * tileSize / 64;
                int py = screenHeight + screenY - (tile.regionY * 64 - oy + 64) * tileSize / 64;
                LinkedList tileHits = new LinkedList();
                if (mouseX >= px && mouseY >= py && mouseX < px + tileSize && mouseY < py + tileSize) {
                    for (MapElement el : (Collection<MapElement>) tile.minimapEntities.values()) {
                        if (el.isValid() && el.hitTest(mouseX, mouseY)) {
                            tileHits.add(el);
                        }
                    }

                    for (MapElement el : (LinkedList<MapElement>) tile.filteredSprites) {
                        if (el.isValid() && el.hitTest(mouseX, mouseY)) {
                            tileHits.add(el);
                        }
                    }
                }

                if (!tileHits.isEmpty()) {
                    hits.addAll(tileHits);
                }
            }
        }

        return hits;
    }
}
