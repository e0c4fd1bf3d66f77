/*
 * Renders and drives an interactive world map on the shared Canvas, keeping pan and zoom state in
 * tiles relative to the current area's corner. init must run first: it reads the area list and,
 * through setSection, creates the tile layer that renderMap, drawHighlights and updateView use.
 * Each renderMap builds tile shape masks per integer scale and renders missing region images into
 * the shared MapTileRenderer.SHADOW_STYLE cache, which evictStale ages. It then scales those
 * images to screen before drawing icons, heatmap and text. handlePointer and updateView use the
 * view size and origin stored by the last renderMap to drag, send click messages, post hover
 * entries and animate moves.
 */
package app.render;

import app.render.text.TextAppender;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class MapView {

    /**
     * Maps the level values 25, 37, 50, 75 and 100 to 1, 1.5, 2, 3 and 4 pixels per map tile;
     * every other value, including 0 or negatives, yields 8. centerOn feeds it the current area's
     * opacity field. The result divides a pixel width to give a tile count, so at 1.5 a 600-pixel
     * view spans 400 tiles.
     */
    public static float scaleForLevel(int level) {
        return level == 25 ? 1.0F : (level == 37 ? 1.5F : (level == 50 ? 2.0F : (level == 75 ? 3.0F : (level == 100 ? 4.0F : 8.0F))));
    }

    /**
     * Font used for the loading text and the coordinate readout, not a drawing surface.
     */
    public Font canvas;
    /// All loaded areas, keyed by their internal name
    public HashMap sectionsByName;
    /// The current area the screen is centered on
    public WorldMapArea currentSection;
    /**
     * Last area read in init whose visible flag is set; pickSection falls back to it when forced
     * and no area matches.
     */
    public WorldMapArea defaultSection;
    /**
     * Fonts keyed by the ComponentType font keys, built in init and handed to every MapRegion2
     * that setSection creates.
     */
    public HashMap options;
    public ModelSprite[] palettes;
    /// The loading state of the map data
    public TextureFactory loadingState;
    /**
     * Archive holding the details group read by init and the region data that renderMap loads;
     * imageReader and spriteReader are only passed on to new tile layers.
     */
    public DownloadChunk dataReader;
    public DownloadChunk imageReader;
    public DownloadChunk spriteReader;
    /**
     * Target view center in section-local tiles for an animated move. -1 in either coordinate
     * means no move is pending. updateView steps centerX and centerY toward it, and handlePointer
     * will not pan while it is set.
     */
    public int pendingX = -1;
    public int pendingY = -1;
    /**
     * zoom is the current pixels per tile and targetZoom the value updateView eases zoom toward;
     * dragging divides by targetZoom so the drag follows the final scale.
     */
    public float zoom;
    public float targetZoom;
    /**
     * Tile counts across and down of the last rendered view, stored by renderMap and read by
     * handlePointer to map the pointer back to map tiles; -1 until the first full render.
     */
    public int lastX;
    public int lastY;
    /**
     * Time of the last press, compared with the next press to detect a double click within 500 ms;
     * set to 0 after a double click.
     */
    public long lastClickTime;
    /**
     * Pointer position at the last press, the anchor for the 25-pixel double click tolerance.
     */
    public int touchDownX;
    public int touchDownY;
    /**
     * Screen origin of the last rendered map rectangle, paired with lastX and lastY.
     */
    public int lastLeft;
    public int lastTop;
    /**
     * Cleared whenever centerOn runs.
     */
    public LinkedList pathQueue;
    public Iterator pathIterator;
    /**
     * Number of blink cycles, each frameCycle render calls long, after which renderMap drops
     * visibleSet unless keepAlive is set.
     */
    public int blinkLimit;
    public int frameCycle;
    public boolean keepAlive;
    /**
     * Highlight set passed to the icon layer's drawRegion; null means nothing is highlighted and
     * stops blink counting.
     */
    public HashSet visibleSet;
    /**
     * Blink counters advanced by renderMap: blinkTick counts calls within a cycle and blinkCount
     * counts completed cycles. Both start at -1, so the first render with a visibleSet rolls
     * blinkTick to 0, which divides evenly and lifts blinkCount to 0.
     */
    public int blinkCount;
    public int blinkTick;
    /**
     * Pointer position and view center at the start of a drag, all -1 when no drag is anchored;
     * handlePointer tests dragStartMapX against -1 to decide whether to pan.
     */
    public int dragStartMapX;
    public int dragStartMapY;
    public int dragStartX;
    public int dragStartY;
    /**
     * Tile and icon layer for currentSection, replaced by a fresh instance on every setSection
     * call.
     */
    public MapRegion2 tileLayer;
    public final HashSet dirtyTiles;
    public final HashSet loadedTiles;
    public final HashSet pendingTiles;
    /**
     * Passed to drawRegion on each unpaused render.
     */
    public final HashSet visibleTiles;
    public boolean paused;
    public int lastRedrawTime;
    /**
     * Ids paired by index with the first five entries of an object definition's actions in
     * drawHighlights; the action at index i is sent with entry i.
     */
    public final int[] statusIds;
    // Map elements found under the cursor on the previous update
    public HashSet lastVisible;
    /**
     * Area position under the pointer as found by handlePointer, null when no section is set or
     * nothing is found there; shown in the coordinate readout and sent by the click messages.
     */
    public PackedPosition hoverTile;
    public boolean showCoords;
    // Pre-rendered overlay buffer — intensity heatmap persists between frames
    public Raster overlayBuffer;
    /**
     * World tile coordinates of the heatmap buffer's left and bottom edges, chosen when the buffer
     * was last built; -1 until then.
     */
    public int overlayX;
    public int overlayY;
    /**
     * Tile scale the heatmap buffer was built at, and the GameClient.cycle it was built on; a
     * change in either forces a rebuild.
     */
    public int overlayScale;
    public int overlayFrame;
    /**
     * View center in tiles relative to the current area's corner; adding minX * 64 or minY * 64
     * gives world coordinates.
     */
    public int centerX;
    public int centerY;
    /**
     * Area most recently chosen by pickSection, used to skip repeat picks of the same area.
     */
    public WorldMapArea hoveredSection;

    /**
     * Puts every position and drag anchor at the -1 sentinel, so nothing is pending or dragged and
     * handlePointer sees no previous view; the blink limit is 3 cycles of 50 renders.
     */
    public MapView() {
        this.pendingX = this.pendingY = this.lastX = this.lastY = this.lastLeft = this.lastTop = -1;
        this.blinkLimit = 3;
        this.frameCycle = 50;
        this.keepAlive = false;
        this.visibleSet = null;
        this.blinkCount = this.blinkTick = this.dragStartMapX = this.dragStartMapY = this.dragStartX = this.dragStartY = -1;
        this.dirtyTiles = new HashSet();
        this.loadedTiles = new HashSet();
        this.pendingTiles = new HashSet();
        this.visibleTiles = new HashSet();
        this.paused = false;
        this.lastRedrawTime = 0;
        this.statusIds = new int[]{1008, 1009, 1010, 1011, 1012};
        this.lastVisible = new HashSet();
        this.hoverTile = null;
        this.showCoords = false;
        this.overlayX = this.overlayY = this.overlayFrame = -1;
    }

    /**
     * Ages the shared tile-image cache in one pass over its queue. Soft entries whose image the
     * collector has dropped are unlinked and their recorded size is returned to cache.available.
     * Strong entries gain one age step per call and, once past five, are swapped for a
     * soft-referenced copy so the collector may reclaim the image.
     */
    public static void evictStale() {
        ScriptBuffer cache = MapTileRenderer.SHADOW_STYLE;
        NodeList queue = (NodeList) cache.queue;
        LinkedNode sentinel = (LinkedNode) queue.sentinel;
        LinkedNode node = sentinel.queueNext;
        // The queue is circular around a sentinel: a sentinel pointing to itself means the queue
        // is empty and the loop below does not run.
        if (node == sentinel) {
            queue.cursor = null;
            node = null;
        } else {
            // The next node is saved in queue.cursor before the current one is processed, so
            // unlinking or replacing the current node does not lose the walk.
            queue.cursor = node.queueNext;
        }

        LinkedNode following;
        for (ReferenceHolder holder = (ReferenceHolder) node; holder != null; holder = (ReferenceHolder) following) {
            boolean soft = holder.isSoft();
            // The holder's code field carries the byte size charged for the entry when it was
            // cached.
            int size = holder.code;
            if (soft) {
                // get2 yields null once the soft reference has been cleared.
                if (holder.get2() == null) {
                    holder.unlink();
                    holder.detach();
                    cache.available += size;
                }
            } else if ((holder.age += 1L) > 5) {
                // Demote long-lived entries to soft references
                Object value = holder.get2();
                ReferenceHolder replacement = new ReferenceHolder(size);
                replacement.ref = new SoftReference<>(value);
                ((NodeHashTable) cache.table).addNode(replacement, holder.key);
                // addNode may link the new holder into a queue; if it did, it is detached first so
                // that it sits only where the splice below puts it, directly after the old holder.
                if (replacement.queuePrevious != null) {
                    replacement.detach();
                }

                // Splicing the replacement after the old holder keeps the entry's place in queue
                // order; because queue.cursor already points past it, the replacement is not
                // visited again in this pass.
                replacement.queuePrevious = holder;
                replacement.queueNext = holder.queueNext;
                holder.queueNext = replacement;
                replacement.queueNext.queuePrevious = replacement;
                holder.unlink();
                holder.detach();
            }

            // Advance from the saved cursor, stopping when it wraps to the sentinel.
            following = (LinkedNode) queue.cursor;
            if (following == (LinkedNode) queue.sentinel) {
                queue.cursor = null;
                following = null;
            } else {
                queue.cursor = following.queueNext;
            }
        }
    }

    /**
     * Adds messages for the actions of the first map element under the pointer that has any. It
     * uses the same visible window as renderMap, widened by one tile on every side so elements on
     * the edge are still hit. Elements are tried in pickAt's order, and the first whose definition
     * has a non-null action among indices 0 to 4 ends the search. Nothing happens until
     * loadingState reports done.
     */
    public final void drawHighlights(int left, int top, int width, int height, int mouseX, int mouseY) {
        if (loadingState.done) {
            // Window size in tiles from the pixel size and zoom, rounded up; for a 765 by 503
            // rectangle at zoom 2.0 that is 383 by 252 tiles, centered on centerX, centerY.
            int tilesWide = (int) Math.ceil(width / zoom);
            int tilesHigh = (int) Math.ceil(height / zoom);
            MapRegion2 region = tileLayer;
            int halfWide = tilesWide / 2;
            int halfHigh = tilesHigh / 2;
            List elements = region.pickAt(centerX - halfWide - 1, centerY - halfHigh - 1, halfWide + centerX + 1, halfHigh + centerY + 1, left, top, width, height, mouseX, mouseY);
            if (!elements.isEmpty()) {
                Iterator iterator = elements.iterator();

                while (iterator.hasNext()) {
                    MapElement element = (MapElement) iterator.next();
                    ObjectDef definition = ScriptOps2.getOrCreateDef(element.getKey());
                    int[] ids = this.statusIds;
                    boolean shown = false;

                    // Actions are walked from the last id down to the first, so the
                    // highest-indexed action is shown first. Each shown action carries its
                    // statusIds entry, the element key and both packed positions.
                    // definition.actions must have at least as many entries as statusIds.
                    for (int index = ids.length - 1; index >= 0; --index) {
                        String action = definition.actions[index];
                        if (action != null) {
                            WorldMapSectionType.showMessage(action, definition.name, ids[index], element.getKey(), element.target.pack(), element.origin.pack());
                            shown = true;
                        }
                    }

                    if (shown) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws the current area into the rectangle left, top, width, height on the shared Canvas.
     * While loadingState.progress is below 100 it draws only a progress bar, and while the layer's
     * data is not loaded it stops after that check. Otherwise it fills the background and renders
     * and caches missing region images at the current integer scale. It then scales cached images
     * to screen, draws icons, heatmap overlay and readout, and records the view for handlePointer.
     */
    public final void renderMap(int left, int top, int width, int height, int cycle) {
        // Save canvas state
        int[] savedClip = new int[4];
        Canvas.saveClip(savedClip);
        // right and bottom are one past the last pixel, the exclusive edges passed to setClip
        // here.
        int right = width + left;
        int bottom = top + height;
        Canvas.setClip(left, top, right, bottom);
        int progress = loadingState.progress;
        // Progress bar: a 304 by 34 outline centered on the rectangle and an inner fill 3 pixels
        // wide per percent, so progress 50 fills 150 pixels of the bar's interior.
        if (progress < 100) {
            int middleX = width / 2 + left;
            int middleY = height / 2 + top;
            Canvas.fillRect(left, top, width, height, -16777216);
            Canvas.drawRect(middleX - 152, middleY - 38, 304, 34, -65536);
            Canvas.fillRect(middleX - 150, middleY - 36, progress * 3, 30, -65536);
            canvas.drawCentered("Loading...", middleX, middleY - 18, -1, -1);
            return;
        }

        MapRegion2 region = tileLayer;
        // The layer loads its region data from dataReader; until that reports loaded the frame
        // ends here, and the next call tries again.
        if (!region.loaded) {
            region.load(this.dataReader, currentSection.internalName, GameClient.worldMapSettings, GameClient.revision >= 217);
            if (!this.tileLayer.loaded) {
                return;
            }
        }

        Canvas.fillRect(left, top, width, height, this.tileLayer.decoder.color);
        // While a highlight set is shown, every frameCycle calls bump blinkCount, and after
        // blinkLimit cycles the set is dropped unless keepAlive holds. With the defaults 3 and 50
        // and counters at -1, blinkCount reaches 3 on the 151st call and the set is cleared then.
        if (visibleSet != null) {
            if (++this.blinkTick % this.frameCycle == 0) {
                this.blinkTick = 0;
                ++this.blinkCount;
            }

            if (this.blinkCount >= this.blinkLimit && !this.keepAlive) {
                this.visibleSet = null;
            }
        }

        // Same window as drawHighlights; minX, maxX and minY are section-local tile bounds of the
        // view, half a window either side of the center.
        int tilesWide = (int) Math.ceil(width / this.zoom);
        int tilesHigh = (int) Math.ceil(height / this.zoom);
        MapRegion2 layer = tileLayer;
        int halfWide = tilesWide / 2;
        int minX = this.centerX - halfWide;
        int halfHigh = tilesHigh / 2;
        int minY = this.centerY - halfHigh;
        int maxX = this.centerX + halfWide;
        // Canvas's current target is saved because region images are rendered by pointing Canvas
        // at an offscreen raster; RasterTables.bindTarget puts it back before the images are drawn
        // to screen.
        int[] savedPixels = Canvas.pixels;
        int savedWidth = Canvas.width;
        int savedHeight = Canvas.height;
        float[] savedDepth = Canvas.depthBuffer;
        int[] savedInnerClip = new int[4];
        Canvas.saveClip(savedInnerClip);
        // computeRange gives the block of layer.tiles covering the window. In this method its
        // width field holds the first column index and x the column count, height the first row
        // and y the row count.
        Widget2 bounds = layer.computeRange(minX, minY, maxX, halfHigh + this.centerY);
        // pixelsPerTile is the exact screen pixels per map tile for this rectangle. scale rounds
        // it up, so region images are rendered at least as large as needed and are never enlarged
        // when drawn. Masks and cached images are keyed by this integer scale.
        float pixelsPerTile = MapRegion2.computeScale(right - left, maxX - minX);
        int scale = (int) Math.ceil(pixelsPerTile);
        layer.tileScale = scale;
        HashMap maskCache = layer.registry;
        // Masks for a scale are built once and kept in the layer's registry.
        // masks[shape][rotation] is a scale by scale byte array, -1 for a covered pixel and 0
        // otherwise, stored in the order the loops visit pixels. Loops that run row or col
        // downward store the same test flipped, giving the four orientations of each shape.
        if (!maskCache.containsKey(scale)) {
            // Build the tile shape masks for this scale
            MaskBlitter blitter = new MaskBlitter();
            blitter.width = scale;
            if (blitter.masks == null) {
                blitter.masks = new byte[8][4][];
                int area = scale * scale;
                int last = scale - 1;
                // half is rounded down, so for an odd scale such as 5 the half-tile shapes below
                // cover 3 of 5 columns or rows, since their tests use <= or >= half.
                int half = scale / 2;

                // Shape 0 is a diagonal half. At scale 4 this first orientation sets 1, 2, 3 and 4
                // pixels in successive rows, 10 of 16 in all.
                byte[] mask00 = new byte[area];
                int index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        if (col <= row) {
                            mask00[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[0][0] = mask00;

                byte[] mask01 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < scale; col++) {
                        if (col <= row) {
                            mask01[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[0][1] = mask01;

                byte[] mask02 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        if (col >= row) {
                            mask02[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[0][2] = mask02;

                byte[] mask03 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < scale; col++) {
                        if (col >= row) {
                            mask03[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[0][3] = mask03;

                // Shapes 1 to 4 are triangles with slope two, testing col against row >> 1 or row
                // << 1. At scale 4 this first one runs row from 3 down to 0, so its stored rows
                // set 2, 2, 1 and 1 pixels.
                byte[] mask10 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < scale; col++) {
                        if (col <= row >> 1) {
                            mask10[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[1][0] = mask10;

                byte[] mask11 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        if (index >= 0 && index < area && col >= row << 1) {
                            mask11[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[1][1] = mask11;

                byte[] mask12 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row >> 1) {
                            mask12[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[1][2] = mask12;

                byte[] mask13 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row << 1) {
                            mask13[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[1][3] = mask13;

                byte[] mask20 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row >> 1) {
                            mask20[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[2][0] = mask20;

                byte[] mask21 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < scale; col++) {
                        if (col >= row << 1) {
                            mask21[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[2][1] = mask21;

                byte[] mask22 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        if (col <= row >> 1) {
                            mask22[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[2][2] = mask22;

                byte[] mask23 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row << 1) {
                            mask23[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[2][3] = mask23;

                byte[] mask30 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < scale; col++) {
                        if (col >= row >> 1) {
                            mask30[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[3][0] = mask30;

                byte[] mask31 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        if (col <= row << 1) {
                            mask31[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[3][1] = mask31;

                byte[] mask32 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row >> 1) {
                            mask32[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[3][2] = mask32;

                byte[] mask33 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row << 1) {
                            mask33[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[3][3] = mask33;

                byte[] mask40 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row >> 1) {
                            mask40[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[4][0] = mask40;

                byte[] mask41 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < scale; col++) {
                        if (col <= row << 1) {
                            mask41[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[4][1] = mask41;

                byte[] mask42 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        if (col >= row >> 1) {
                            mask42[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[4][2] = mask42;

                byte[] mask43 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row << 1) {
                            mask43[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[4][3] = mask43;

                byte[] spareMask5 = new byte[area];
                byte[] mask50 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        // Shape 5 splits the tile at its middle column or row; at scale 4 half is
                        // 2, so this orientation covers columns 0 to 2 of every row.
                        if (col <= half) {
                            mask50[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[5][0] = mask50;

                byte[] mask51 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        if (row <= half) {
                            mask51[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[5][1] = mask51;

                byte[] mask52 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        if (col >= half) {
                            mask52[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[5][2] = mask52;

                byte[] mask53 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        if (row >= half) {
                            mask53[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[5][3] = mask53;

                byte[] spareMask6 = new byte[area];
                byte[] mask60 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        // Shapes 6 and 7 are diagonals shifted by half a tile: col <= row - half
                        // at scale 4 sets no pixel in the first two rows, then 1 and 2 pixels.
                        // Shape 7 takes the other side of the same line, boundary included, with
                        // >=.
                        if (col <= row - half) {
                            mask60[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[6][0] = mask60;

                byte[] mask61 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < scale; col++) {
                        if (col <= row - half) {
                            mask61[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[6][1] = mask61;

                byte[] mask62 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row - half) {
                            mask62[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[6][2] = mask62;

                byte[] mask63 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col <= row - half) {
                            mask63[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[6][3] = mask63;

                byte[] spareMask7 = new byte[area];
                byte[] mask70 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = 0; col < scale; col++) {
                        if (col >= row - half) {
                            mask70[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[7][0] = mask70;

                byte[] mask71 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = 0; col < scale; col++) {
                        if (col >= row - half) {
                            mask71[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[7][1] = mask71;

                byte[] mask72 = new byte[area];
                index = 0;
                for (int row = last; row >= 0; row--) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row - half) {
                            mask72[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[7][2] = mask72;

                byte[] mask73 = new byte[area];
                index = 0;
                for (int row = 0; row < scale; row++) {
                    for (int col = last; col >= 0; col--) {
                        if (col >= row - half) {
                            mask73[index] = -1;
                        }
                        index++;
                    }
                }
                blitter.masks[7][3] = mask73;
            }

            maskCache.put(scale, blitter);
        }

        // Render every visible tile that is not cached yet
        int tileX = bounds.width;
        int lastTileX = bounds.x + tileX - 1;
        int lastTileY = bounds.height + bounds.y - 1;

        for (; tileX <= lastTileX; ++tileX) {
            for (int tileY = bounds.height; tileY <= lastTileY; ++tileY) {
                // Each tile has its size set to the current scale first, so the cache key built
                // here and the lookup in the drawing loop agree.
                MapTileRenderer tile = layer.tiles[tileX][tileY];
                MaskBlitter masks = (MaskBlitter) maskCache.get(scale);
                tile.tileSize = scale;
                SocketConnection fullRegion = tile.owner;
                LinkedList chunks = tile.pendingSprites;
                // A tile has data either as one whole 64 by 64 region in owner or as a list of 8
                // by 8 chunks; tiles with neither are left as background.
                if (fullRegion != null || !chunks.isEmpty()) {
                    int regionX = tile.regionX;
                    int regionY = tile.regionY;
                    ScriptBuffer cache = MapTileRenderer.SHADOW_STYLE;
                    // Cache key: scale from bit 16 up, regionX in bits 8 to 15, regionY in the low
                    // 8 bits. Scale 3 at region 50, 52 gives 196608 + 12800 + 52 = 209460.
                    int packedX = regionX << 8;
                    if ((Raster) cache.get(scale << 16 | packedX | regionY) == null) {
                        // Only tiles whose image is missing from the cache are rebuilt;
                        // filteredSprites is emptied and then refilled by collectVisibleObjects
                        // from the loaded data.
                        tile.filteredSprites.clear();
                        MapChunk region2 = tile.owner;
                        DownloadChunk archive = layer.spriteArchive;
                        boolean complete;
                        // A whole region counts as complete when it is both loaded and complete
                        // after loadFromArchive. A chunk list counts only when every chunk is,
                        // each chunk covering the 8 by 8 block at tileX * 8, tileY * 8 of the
                        // region.
                        if (region2 != null) {
                            region2.loadFromArchive(archive);
                            MapChunk loadedRegion = tile.owner;
                            if (loadedRegion.loaded && loadedRegion.complete) {
                                tile.collectVisibleObjects(0, 0, 64, 64, loadedRegion);
                                complete = true;
                            } else {
                                complete = false;
                            }
                        } else {
                            Iterator iterator = chunks.iterator();
                            complete = true;
                            while (iterator.hasNext()) {
                                MapChunk chunk = (RegionKey) iterator.next();
                                chunk.loadFromArchive(archive);
                                complete &= chunk.loaded && chunk.complete;
                            }
                            if (complete) {
                                for (RegionKey chunk : (LinkedList<RegionKey>) chunks) {
                                    tile.collectVisibleObjects(chunk.tileX * 8, chunk.tileY * 8, 8, 8, chunk);
                                }
                            }
                        }

                        MapChunk firstArea = tile.owner;
                        int groupId;
                        // With owner null the chunk list is non-empty, as the test above requires,
                        // so getFirst has an element; the first chunk's archive index names the
                        // group for the whole tile.
                        if (firstArea != null) {
                            groupId = firstArea.archiveIndex;
                        } else {
                            groupId = ((MapChunk) chunks.getFirst()).archiveIndex;
                        }

                        DownloadChunk textures = layer.mapArchive;
                        // Both operands are evaluated, so ensureGroup is called even when the area
                        // data is incomplete.
                        if (complete & textures.ensureGroup(groupId)) {
                            byte[] data = textures.getSingleFile(groupId);
                            IntHashTable palette;
                            // A missing file leaves the palette empty; otherwise its decoded
                            // pixels fill it.
                            if (data == null) {
                                palette = new IntHashTable();
                            } else {
                                palette = new IntHashTable(TextureFactory.decode(data).pixels, 1);
                            }

                            int size;
                            // The image is 64 tiles of tileSize pixels per side, 192 by 192 at
                            // scale 3. Canvas is pointed at it with no depth buffer and a full
                            // clip, so the draw calls below write into it.
                            Raster raster = new Raster(size = tile.tileSize * 64, size);
                            Canvas.pixels = raster.pixels;
                            Canvas.width = size;
                            Canvas.height = size;
                            Canvas.depthBuffer = null;
                            Canvas.setClip(0, 0, size, size);
                            SocketConnection wholeRegion = tile.owner;
                            ModelSprite[] sprites = layer.layers;
                            // Ground and underlays for every tile are drawn before any walls and
                            // decorations, so those later passes land over neighbouring ground
                            // rather than under it.
                            if (wholeRegion != null) {
                                for (int localX = 0; localX < 64; localX++) {
                                    for (int localY = 0; localY < 64; localY++) {
                                        tile.drawGroundTile(localX, localY, tile.owner, masks, palette);
                                        tile.drawUnderlays(localX, localY, tile.owner, masks);
                                    }
                                }
                                for (int localX = 0; localX < 64; localX++) {
                                    for (int localY = 0; localY < 64; localY++) {
                                        tile.drawWallsAndDecor(localX, localY, tile.owner, sprites);
                                    }
                                }
                            } else {
                                for (RegionKey chunk : (LinkedList<RegionKey>) chunks) {
                                    for (int localX = chunk.tileX * 8; localX < chunk.tileX * 8 + 8; localX++) {
                                        for (int localY = chunk.tileY * 8; localY < chunk.tileY * 8 + 8; localY++) {
                                            tile.drawGroundTile(localX, localY, chunk, masks, palette);
                                            tile.drawUnderlays(localX, localY, chunk, masks);
                                        }
                                    }
                                }
                                for (RegionKey chunk : (LinkedList<RegionKey>) chunks) {
                                    for (int localX = chunk.tileX * 8; localX < chunk.tileX * 8 + 8; localX++) {
                                        for (int localY = chunk.tileY * 8; localY < chunk.tileY * 8 + 8; localY++) {
                                            tile.drawWallsAndDecor(localX, localY, chunk, sprites);
                                        }
                                    }
                                }
                            }

                            // The charged size is four bytes per pixel, 147456 for a 192 by 192
                            // image; evictStale returns these sizes to cache.available when
                            // entries are dropped.
                            long key = tile.tileSize << 16 | packedX | regionY;
                            int byteSize = raster.pixels.length * 4;
                            MapTileRenderer.SHADOW_STYLE.put(raster, key, byteSize);
                            // Release the decoded area data once the tile image is cached
                            MapChunk finished = tile.owner;
                            // Clearing loaded and complete means that once the cached image is
                            // evicted, the next rebuild reloads the data from the archive. When
                            // the data was incomplete nothing is cached or released, and the tile
                            // is tried again on the next frame.
                            if (finished != null) {
                                finished.tileIds = null;
                                finished.secondaryTileIds = null;
                                finished.tileOrientations = null;
                                finished.tileSubtypes = null;
                                finished.overlays = null;
                                finished.loaded = false;
                                finished.complete = false;
                            } else {
                                Iterator iterator = chunks.iterator();
                                while (iterator.hasNext()) {
                                    MapChunk chunk = (RegionKey) iterator.next();
                                    chunk.tileIds = null;
                                    chunk.secondaryTileIds = null;
                                    chunk.tileOrientations = null;
                                    chunk.tileSubtypes = null;
                                    chunk.overlays = null;
                                    chunk.loaded = false;
                                    chunk.complete = false;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Draw cached tile images onto canvas at correct positions
        RasterTables.bindTarget(savedPixels, savedWidth, savedHeight, savedDepth);
        // The clip saved before offscreen rendering is restored for drawing on screen.
        Canvas.restoreClip(savedInnerClip);

        // Screen size of one region, truncated: at 2.5 pixels per tile a region is 160 pixels wide
        // while its cached image, at scale 3, is 192.
        int tilePixelSize = (int) (pixelsPerTile * 64.0F);
        // Region positions become screen pixels by subtracting the layer offset plus the window's
        // minimum tile. Screen y is measured up from bottom because map y grows upward. A region
        // whose left edge is 10 tiles right of the window start lands 25 pixels right of left at
        // 2.5 pixels per tile.
        int offsetX = layer.offsetX + minX;
        int offsetY = minY + layer.offsetY;

        for (int column = bounds.width; column < bounds.width + bounds.x; ++column) {
            for (int row = bounds.height; row < bounds.height + bounds.y; ++row) {
                MapTileRenderer tile = layer.tiles[column][row];
                int regionX = tile.regionX;
                int screenX = (regionX * 64 - offsetX) * tilePixelSize / 64 + left;
                int regionY = tile.regionY;
                int screenY = bottom - (regionY * 64 - offsetY + 64) * tilePixelSize / 64;
                int tileScale = tile.tileSize;
                Raster tileImg = (Raster) MapTileRenderer.SHADOW_STYLE.get(regionX << 8 | tileScale << 16 | regionY);
                if (tileImg != null) {
                    // An image exactly at the screen size is drawn as is. Because scale is
                    // pixelsPerTile rounded up, any other size is normally smaller than the image;
                    // a target larger than the image's full width or height throws
                    // IllegalArgumentException.
                    if (tilePixelSize != tile.tileSize * 64) {
                        int maxWidth = tileImg.fullWidth;
                        if (tilePixelSize <= maxWidth) {
                            int maxHeight = tileImg.fullHeight;
                            if (tilePixelSize <= maxHeight) {
                                // Downscale the cached tile image by area averaging
                                int rasterX = tileImg.offsetX;
                                // The destination span is the image's content rectangle, offsetX
                                // to offsetX + width out of fullWidth, scaled to tilePixelSize;
                                // the right edge rounds up.
                                int destX1 = TextAppender.interpolate(tilePixelSize, rasterX, maxWidth, screenX);
                                int destX2 = ((rasterX + tileImg.width) * tilePixelSize + maxWidth - 1) / maxWidth + screenX;
                                int rasterY = tileImg.offsetY;
                                int destY1 = TextAppender.interpolate(tilePixelSize, rasterY, maxHeight, screenY);
                                int destY2 = ((rasterY + tileImg.height) * tilePixelSize + maxHeight - 1) / maxHeight + screenY;

                                // Clip to canvas bounds
                                int clipLeft = Canvas.clipLeft;
                                if (destX1 < clipLeft) destX1 = clipLeft;
                                int clipRight = Canvas.clipRight;
                                if (destX2 > clipRight) destX2 = clipRight;
                                int clipTop = Canvas.clipTop;
                                if (destY1 < clipTop) destY1 = clipTop;
                                int clipBottom = Canvas.clipBottom;
                                if (destY2 > clipBottom) destY2 = clipBottom;

                                // pixelIndex walks the canvas row-major, and rowSkip jumps from
                                // the end of one clipped row to the start of the next.
                                if (destX1 < destX2 && destY1 < destY2) {
                                    int canvasWidth = Canvas.width;
                                    int pixelIndex = destY1 * canvasWidth + destX1;
                                    int rowSkip = canvasWidth - (destX2 - destX1);
                                    if (pixelIndex < Canvas.pixels.length) {
                                        for (; destY1 < destY2; destY1++) {
                                            for (int px = destX1; px < destX2; px++) {
                                                // Each destination pixel's footprint in the source
                                                // is measured in sixteenths of a source pixel. For a
                                                // 192-pixel image drawn at 160, the pixel at offset
                                                // 0 covers sixteenths 0 to 19, so requiredWeight is
                                                // 19 * 19 >> 1 = 180, half the footprint area.
                                                int relX = px - screenX << 4;
                                                int relY = destY1 - screenY << 4;
                                                int srcMaxWidth = tileImg.fullWidth;
                                                int scaledX = relX * srcMaxWidth / tilePixelSize;
                                                int shiftedOffsetX = tileImg.offsetX << 4;
                                                int srcLeft = scaledX - shiftedOffsetX;
                                                int srcRight = (relX + 16) * srcMaxWidth / tilePixelSize - shiftedOffsetX;
                                                int srcMaxHeight = tileImg.fullHeight;
                                                int scaledY = relY * srcMaxHeight / tilePixelSize;
                                                int shiftedOffsetY = tileImg.offsetY << 4;
                                                int srcTop = scaledY - shiftedOffsetY;
                                                int srcBottom = (relY + 16) * srcMaxHeight / tilePixelSize - shiftedOffsetY;
                                                int requiredWeight = (srcBottom - srcTop) * (srcRight - srcLeft) >> 1;
                                                // A footprint of zero area writes nothing.
                                                if (requiredWeight != 0) {
                                                    if (srcLeft < 0) {
                                                        srcLeft = 0;
                                                    }
                                                    int limitX = tileImg.width << 4;
                                                    if (srcRight >= limitX) {
                                                        srcRight = limitX;
                                                    }
                                                    if (srcTop < 0) {
                                                        srcTop = 0;
                                                    }
                                                    int limitY = tileImg.height << 4;
                                                    if (srcBottom >= limitY) {
                                                        srcBottom = limitY;
                                                    }
                                                    // After the decrement, srcRight and srcBottom are
                                                    // the last covered sixteenths. Edge pixels weigh the
                                                    // sixteenths they share with the footprint: in the
                                                    // example above the first column weighs 16 and the
                                                    // second (18 & 15) + 1 = 3, rows likewise. A fully
                                                    // non-zero source totals 256 + 48 + 48 + 9 = 361 =
                                                    // 19 * 19.
                                                    srcRight--;
                                                    srcBottom--;
                                                    int rightWeight = (srcRight & 0xf) + 1;
                                                    int topWeight = 16 - (srcTop & 0xf);
                                                    int bottomWeight = (srcBottom & 0xf) + 1;
                                                    int firstColumn = srcLeft >> 4;
                                                    int lastColumn = srcRight >> 4;
                                                    int leftWeight = 16 - (srcLeft & 0xf);
                                                    int firstRow = srcTop >> 4;
                                                    int lastRow = srcBottom >> 4;
                                                    int totalWeight = 0;
                                                    int blue = 0;
                                                    int red = 0;
                                                    int green = 0;
                                                    for (int srcRow = firstRow; srcRow <= lastRow; srcRow++) {
                                                        int rowWeight;
                                                        if (srcRow == firstRow) {
                                                            rowWeight = topWeight;
                                                        } else {
                                                            rowWeight = 16;
                                                        }
                                                        if (srcRow == lastRow) {
                                                            rowWeight = bottomWeight;
                                                        }
                                                        for (int srcColumn = firstColumn; srcColumn <= lastColumn; srcColumn++) {
                                                            int color = tileImg.pixels[tileImg.width * srcRow + srcColumn];
                                                            // Source pixels equal to 0 count as transparent and
                                                            // add no weight, so a screen pixel is written only
                                                            // when at least half its footprint is
                                                            // non-transparent; otherwise it keeps what is under
                                                            // it.
                                                            if (color != 0) {
                                                                int weight;
                                                                if (srcColumn == firstColumn) {
                                                                    weight = rowWeight * leftWeight;
                                                                } else if (srcColumn == lastColumn) {
                                                                    weight = rowWeight * rightWeight;
                                                                } else {
                                                                    weight = rowWeight << 4;
                                                                }
                                                                totalWeight += weight;
                                                                red = (color >> 16 & 0xff) * weight + red;
                                                                green = (color >> 8 & 0xff) * weight + green;
                                                                blue = (color & 0xff) * weight + blue;
                                                            }
                                                        }
                                                    }
                                                    if (totalWeight >= requiredWeight) {
                                                        // Each channel is its weighted average. A computed 0
                                                        // becomes 1, so the output never holds 0, the value
                                                        // the source images use as transparent.
                                                        int average = blue / totalWeight + (red / totalWeight << 16) + (green / totalWeight << 8);
                                                        if (average == 0) {
                                                            average = 1;
                                                        }
                                                        Canvas.pixels[pixelIndex] = average;
                                                    }
                                                    pixelIndex++;
                                                }
                                            }
                                            pixelIndex += rowSkip;
                                        }
                                    }
                                }
                                // continue moves on to the next tile, skipping the exception
                                // below.
                                continue;
                            }
                        }
                        throw new IllegalArgumentException();
                    }
                    tileImg.draw(screenX, screenY);
                }
            }
        }

        // Icons are redrawn unless paused. refresh is true when more than 100 cycles have passed
        // since the last refresh: with the last refresh at 0, cycle 150 refreshes and cycle 200
        // then does not.
        if (!paused) {
            boolean refresh;
            if (cycle - this.lastRedrawTime > 100) {
                this.lastRedrawTime = cycle;
                refresh = true;
            } else {
                refresh = false;
            }

            MapRegion2 iconLayer = tileLayer;
            iconLayer.drawRegion(this.centerX - halfWide, this.centerY - halfHigh, halfWide + this.centerX, halfHigh + this.centerY, left, right, bottom, visibleTiles, this.visibleSet, blinkTick, frameCycle, refresh);
        }

        // Draw heatmap overlay clipped to canvas bounds
        drawOverlay(left, top, width, height, tilesWide, tilesHigh);

        // Draw coordinate text on top (requires staff level >= 2)
        if (GameClient.staffLevel >= 2 && showCoords && hoverTile != null) {
            // The readout is placed 10 and 20 pixels inside the current clip's top left corner.
            canvas.drawString("Coord: " + hoverTile, Canvas.clipLeft + 10, Canvas.clipTop + 20, 16776960, -1);
        }

        // handlePointer converts pointer positions to map tiles with these, so they describe the
        // view as last drawn.
        lastX = tilesWide;
        lastY = tilesHigh;
        lastLeft = left;
        lastTop = top;
        // Restore canvas state
        Canvas.restoreClip(savedClip);
    }

    /**
     * World tile x of the view center: area corner minX * 64 plus the local centerX, so minX 40
     * and centerX 100 give 2660; -1 when no area is set.
     */
    public final int getWorldX() {
        return this.currentSection == null ? -1 : this.currentSection.minX * 64 + this.centerX;
    }

    public final int getWorldY() {
        return this.currentSection == null ? -1 : this.currentSection.minY * 64 + this.centerY;
    }

    /**
     * Centers the view on world position x, y, plane in the current area without animation.
     * getLayerArray maps the position to an array, a null result falls back to the area's origin,
     * and the result is made section-local. It also cancels any pending move, sets zoom and
     * targetZoom together from the area's opacity, and clears the path state and the layer's
     * locIndex. Without a current area it does nothing; tileLayer must exist, which setSection
     * ensures.
     */
    public final void centerOn(int plane, int x, int y) {
        if (this.currentSection != null) {
            int[] position = this.currentSection.getLayerArray(x, y, plane);
            if (position == null) {
                PackedPosition origin = this.currentSection.origin;
                position = this.currentSection.getLayerArray(origin.x, origin.y, origin.plane);
            }

            this.setCenter(position[0] - this.currentSection.minX * 64, position[1] - this.currentSection.minY * 64, true);
            this.pendingX = this.pendingY = -1;
            this.targetZoom = this.zoom = scaleForLevel(this.currentSection.opacity);
            this.pathQueue = null;
            this.pathIterator = null;
            this.tileLayer.locIndex = null;
        }
    }

    /**
     * Loads all area descriptions and shows the default area; it must run before the rendering and
     * input methods, since it creates loadingState and, through setSection, tileLayer. Each file
     * of the details group is decoded into a WorldMapArea, passing a flag that is true from
     * GameClient.revision 217 on. A null file list gives an empty map. defaultSection ends as the
     * last visible area read, keeping its earlier value when none is visible.
     */
    public final void init(DownloadChunk dataArchive, DownloadChunk imageArchive, DownloadChunk spriteArchive, Font font, HashMap fonts, ModelSprite[] sprites) {
        this.palettes = sprites;
        this.dataReader = dataArchive;
        this.imageReader = imageArchive;
        this.spriteReader = spriteArchive;
        this.canvas = font;
        this.options = new HashMap();
        this.options.put(ComponentType.FONT_KEY_11, fonts.get(SessionData.fontVerdana11));
        this.options.put(ComponentType.FONT_KEY_13, fonts.get(SessionData.fontVerdana13));
        this.options.put(ComponentType.FONT_KEY_15, fonts.get(SessionData.fontVerdana15));
        TextureFactory state = new TextureFactory();
        state.progress = 0;
        state.done = false;
        state.archive = dataArchive;
        this.loadingState = state;
        int groupId = this.dataReader.getGroupId("details");
        int[] fileIds = this.dataReader.getFileIds(groupId);
        int count = fileIds == null ? 0 : fileIds.length;
        this.sectionsByName = new HashMap(count);

        for (int index = 0; index < count; ++index) {
            PacketBuffer buffer = new PacketBuffer(this.dataReader.getFileDecoded(groupId, fileIds[index], null));
            WorldMapArea area = new WorldMapArea();
            area.read(buffer, fileIds[index], GameClient.revision >= 217);
            this.sectionsByName.put(area.internalName, area);
            if (area.visible) {
                this.defaultSection = area;
            }
        }

        WorldMapArea defaultAreaToShow = this.defaultSection;
        // When the default differs from the current area it becomes current and is centered
        // through centerOn with -1 arguments.
        if (this.currentSection == null || defaultAreaToShow != this.currentSection) {
            this.setSection(defaultAreaToShow);
            this.centerOn(-1, -1, -1);
        }

        // Clearing hoveredSection means the next pickSection is not skipped as a repeat of an
        // earlier pick.
        this.hoveredSection = null;
    }

    /**
     * Turns one pointer update into hover, click messages and drag panning. The pointer is mapped
     * to a map tile with the view size, origin and zoom stored by the last renderMap, and
     * hoverTile is the area position found there. On a press over a found position, staff level 2
     * or more with keys 82 and 81 down sends a PICK_OP message. Otherwise a press within 500 ms
     * and 25 pixels of the previous one sends a CLICK_OP message.
     */
    public final void handlePointer(int mouseX, int mouseY, boolean dragging, boolean pressed) {
        long clickTime = ObjectDef2.monotonicMillis();
        WorldMapArea area = this.currentSection;
        if (area != null) {
            float mapX = (float) this.centerX;
            float relativeX = (float) (mouseX - this.lastLeft);
            float viewWidth = (float) this.lastX;
            float scale = this.zoom;
            // Screen y grows downward and map y upward, hence the subtraction. With lastTop 0,
            // lastY 250 tiles and zoom 2, the view's middle is pixel 250, and a pointer at y 350
            // is 50 tiles below center. x works the same way without the flip.
            int worldOffsetY = (int) ((float) this.centerY - ((float) (mouseY - this.lastTop) - (float) this.lastY * scale / 2.0F) / scale);
            if ((hoverTile = area.getLayerAt(area.minX * 64 + (int) ((relativeX - viewWidth * scale / 2.0F) / scale + mapX), area.minY * 64 + worldOffsetY)) != null && pressed) {
                InputBuffer input = GameClient.inputBuffer;
                if (GameClient.staffLevel >= 2 && input.isDown(82) && input.isDown(81)) {
                    PackedPosition selected = this.hoverTile;
                    int selectedX = selected.x;
                    ComponentType pickOp = ComponentType.PICK_OP;
                    ModeController controller = GameClient.modeController;
                    // The message body is a 0 byte, x and y as shorts and the plane as a byte,
                    // written with the buffer's A-variant writers, then queued on the mode
                    // controller.
                    Envelope message = MessageFactory.create(pickOp, controller.cipher);
                    message.buffer.writeByte(0);
                    message.buffer.writeShortOrderA(selectedX);
                    message.buffer.writeShortOrderA(selected.y);
                    message.buffer.writeByteA(selected.plane);
                    controller.enqueue(message);
                } else {
                    int deltaX = mouseX - this.touchDownX;
                    int deltaY = mouseY - this.touchDownY;
                    if (clickTime - this.lastClickTime <= 500L && deltaX >= -25 && deltaX <= 25 && deltaY >= -25 && deltaY <= 25) {
                        ComponentType clickOp = ComponentType.CLICK_OP;
                        ModeController controller = GameClient.modeController;
                        Envelope message = MessageFactory.create(clickOp, controller.cipher);
                        message.buffer.writeIntBigEndian(this.hoverTile.pack());
                        controller.enqueue(message);
                        // Zeroing clickTime as well makes the press recorded below store 0, so a
                        // third quick press cannot form another double click with this one.
                        this.lastClickTime = clickTime = 0L;
                    }
                }
            }
        } else {
            hoverTile = null;
        }

        // Drag anchor: a press stores pointer and center, and each later update sets the center to
        // the anchor minus the pointer offset divided by targetZoom. Dragging 40 pixels right at
        // zoom 2 moves the center 20 tiles left, so the map follows the pointer; y is added
        // because map y runs opposite to screen y. setCenter is told to keep the anchor.
        if ((this.pendingX == -1 || this.pendingY == -1) && (pressed || dragging) && GameClient.pendingMenu == null) {
            if (pressed) {
                dragStartX = mouseX;
                dragStartY = mouseY;
                dragStartMapX = this.centerX;
                dragStartMapY = this.centerY;
            }

            int startMapX = this.dragStartMapX;
            if (startMapX != -1) {
                int deltaX = mouseX - this.dragStartX;
                int deltaY = mouseY - this.dragStartY;
                float target = this.targetZoom;
                this.setCenter(startMapX - (int) ((float) deltaX / target), (int) ((float) deltaY / target) + this.dragStartMapY, false);
            }
        } else {
            // When a move is pending, a menu is open, or the pointer is neither pressed nor
            // dragging, the anchor is cleared, so panning resumes only after a fresh press.
            dragStartY = dragStartX = dragStartMapY = dragStartMapX = -1;
        }

        // Recorded after the double-click test, so that test compares against the previous press
        // rather than this one.
        if (pressed) {
            lastClickTime = clickTime;
            touchDownX = mouseX;
            touchDownY = mouseY;
        }
    }

    /**
     * Finds the area containing world position x, y, plane and centers on it. Areas are tried in
     * the map's iteration order and the first match wins. Without a match the call does nothing
     * unless force is set, in which case the default area is used. A pick equal to hoveredSection
     * is ignored unless forced, and a forced repeat recenters without switching. A new pick that
     * differs from currentSection becomes current, centered through centerOn with -1 arguments,
     * before the final centerOn.
     */
    public final void pickSection(int plane, int x, int y, boolean force) {
        WorldMapArea sec = null;
        Iterator iterator = this.sectionsByName.values().iterator();

        while (iterator.hasNext()) {
            WorldMapArea area = (WorldMapArea) iterator.next();
            if (area.matchesAny(x, y, plane)) {
                sec = area;
                break;
            }
        }

        if (sec == null) {
            if (!force) {
                return;
            }

            sec = this.defaultSection;
        }

        if (sec == this.hoveredSection && !force) {
            if (!force) {
                return;
            }
        } else {
            this.hoveredSection = sec;
            if (this.currentSection == null || sec != this.currentSection) {
                this.setSection(sec);
                this.centerOn(-1, -1, -1);
            }
        }

        this.centerOn(plane, x, y);
    }

    /**
     * Makes section current and gives it a fresh tile layer, so previously loaded region data and
     * icons are discarded and renderMap loads again. When the new name is non-empty and not the
     * name loadingState holds, loading restarts at progress 0 and refresh is called. A null
     * section still replaces the layer but leaves the loading state alone.
     */
    public final void setSection(WorldMapArea section) {
        this.currentSection = section;
        this.tileLayer = new MapRegion2(this.palettes, this.options, this.imageReader, this.spriteReader);
        TextureFactory state = this.loadingState;
        WorldMapArea current = this.currentSection;
        String name = current == null ? null : current.internalName;
        if (name != null && !name.isEmpty() && name != (String) state.currentName) {
            state.currentName = name;
            state.progress = 0;
            state.done = false;
            state.refresh();
        }
    }

    /**
     * Draws the heatmap held in Synthesizer.sharedCache over the map, doing nothing while that is
     * null. Points are stamped as gaussian kernels into an offscreen intensity buffer larger than
     * the view, and the sums are mapped to palette colors. The buffer is then added onto the
     * dimmed map at 75 percent. It is reused only while scale, size and GameClient.cycle are
     * unchanged and it still covers the view.
     */
    public final void drawOverlay(int mapLeft, int mapTop, int mapWidth, int mapHeight, int tilesWide, int tilesHigh) {
        if (Synthesizer.sharedCache != null) {
            // Margin in tiles around the view; with tileScale 4 it is 64 tiles, 256 pixels, so the
            // 512 extra pixels of the buffer split evenly between the two sides.
            int padding = 512 / (tileLayer.tileScale * 2);
            int bufferWidth = (int) ((float) (mapWidth + 512) / 1.0F);
            int bufferHeight = (int) ((float) (512 + mapHeight) / 1.0F);
            int worldX = this.getWorldX();
            int halfWide = tilesWide / 2;
            int worldY = this.getWorldY();
            int halfHigh = tilesHigh / 2;
            // pointTop2 is the world y of the view's bottom edge less the margin, and pointLeft2
            // the world x of its left edge, the padding terms cancelling. currentDrawX and
            // currentDrawY are where the existing buffer would land on screen for its stored
            // origin.
            int pointTop2 = worldY - halfHigh - padding;
            int pointLeft2 = worldX - halfWide - padding + padding;
            int drawOfsX = pointLeft2 - overlayX;
            int scale = tileLayer.tileScale;
            int currentDrawX = mapLeft - drawOfsX * scale;
            int currentDrawY = mapTop - (padding - (pointTop2 - overlayY)) * scale;
            Raster existing = this.overlayBuffer;

            // Rebuild heatmap buffer if the canvas size, zoom level, or data
            // changed, or the view moved outside the buffer.
            if (existing == null || existing.width != bufferWidth || existing.height != bufferHeight
                    || scale != this.overlayScale || this.overlayFrame != GameClient.cycle
                    || currentDrawX > 0 || currentDrawY > 0
                    || currentDrawX + bufferWidth < mapWidth || bufferHeight + currentDrawY < mapHeight) {
                // A buffer of the right size is cleared and reused; any other size is replaced.
                if (existing != null && existing.width == bufferWidth && existing.height == bufferHeight) {
                    Arrays.fill(existing.pixels, 0);
                } else {
                    this.overlayBuffer = new Raster(bufferWidth, bufferHeight);
                }

                // The new origin sits padding tiles left of and below the view, so after the
                // rebuild the buffer is drawn padding * scale pixels left of and above the map
                // rectangle.
                this.overlayX = this.getWorldX() - halfWide - padding;
                int originY = this.getWorldY() - halfHigh - padding;
                this.overlayY = originY;
                int kernelScale = this.overlayScale = tileLayer.tileScale;
                ColorPalette heatmap = Synthesizer.sharedCache;
                int originX = this.overlayX;
                Raster target = this.overlayBuffer;
                // factor is pixels per tile; the kernel radius is 18 tiles, 72 pixels at scale 4,
                // giving a 145-pixel kernel.
                float factor = kernelScale / 1.0F;
                int radius = (int) (18.0F * factor);
                HashMap kernels = heatmap.cache;
                if (!kernels.containsKey(radius)) {
                    // Build a gaussian kernel for this radius
                    int diameter = radius * 2 + 1;
                    // sigma is a third of the radius, so the kernel ends at three standard
                    // deviations. The 1D weights are the normal density, 6.283185307179586 being 2
                    // pi. Each 2D value is the product of two weights over the squared peak, times
                    // 256. The center is therefore 256, an axis edge about 256 * e^-4.5, truncated
                    // to 2, and the corners 0.
                    double sigma = radius / 3.0F;
                    boolean enabled = HeatmapFlags.enabled;
                    double[] weights = new double[diameter];
                    int offset = -radius;
                    int weightIndex = 0;
                    while (offset <= radius) {
                        double distance = (offset - 0.0) / sigma;
                        weights[weightIndex] = Math.exp(-distance * distance / 2.0) / Math.sqrt(6.283185307179586) / sigma;
                        offset++;
                        weightIndex++;
                    }
                    double peak = weights[radius];
                    double peakSquared = peak * peak;
                    int[] kernelPixels = new int[diameter * diameter];
                    boolean hasWeight = false;
                    for (int kernelRow = 0; kernelRow < diameter; kernelRow++) {
                        for (int kernelColumn = 0; kernelColumn < diameter; kernelColumn++) {
                            int value = (int) (weights[kernelColumn] * weights[kernelRow] / peakSquared * 256.0);
                            kernelPixels[diameter * kernelRow + kernelColumn] = value;
                            if (!hasWeight && value > 0) {
                                hasWeight = true;
                            }
                        }
                    }
                    Raster newKernel = new Raster(diameter, diameter, kernelPixels);
                    // Kernels are kept per radius in the heatmap's cache and reused across
                    // rebuilds.
                    kernels.put(radius, newKernel);
                }

                Raster kernel = (Raster) kernels.get(radius);
                int diameter = radius * 2 + 1;
                int targetWidth = target.width;
                int targetHeight = target.height;
                Widget2 area = heatmap.placeholder;
                area.width = diameter;
                area.height = diameter;
                System.nanoTime();
                // Accumulate the kernel at every heatmap point
                for (int point = 0; point < heatmap.size; point++) {
                    // Each point is a world tile x from pixelBuffer and y from alphaBuffer. It
                    // becomes a buffer pixel relative to the origin, with y flipped so larger
                    // world y sits higher, and the kernel's top left corner is radius pixels
                    // before it.
                    int pointX = heatmap.pixelBuffer[point];
                    int pointY = heatmap.alphaBuffer[point];
                    int destX = (int) ((pointX - originX) * factor) - radius;
                    int destY = (int) (target.height - (pointY - originY) * factor) - radius;
                    area.x = destX;
                    area.y = destY;
                    int spanX = area.width;
                    // The kernel is clipped to the buffer. When it is cut at the left or top,
                    // reading starts past the cut, at width - spanX or height - spanY; a cut at
                    // the right or bottom only shortens the span. A span pushed below zero, from a
                    // kernel wholly outside, becomes 0 and the point is skipped.
                    if (destX < 0) {
                        spanX -= 0 - destX;
                        destX = 0;
                    }
                    int endX = destX + spanX;
                    if (endX > targetWidth) {
                        spanX -= endX - targetWidth;
                    }
                    if (spanX < 0) {
                        spanX = 0;
                    }
                    int spanY = area.height;
                    if (destY < 0) {
                        spanY -= 0 - destY;
                        destY = 0;
                    }
                    int endY = destY + spanY;
                    if (endY > targetHeight) {
                        spanY -= endY - targetHeight;
                    }
                    if (spanY < 0) {
                        spanY = 0;
                    }
                    if (spanX != 0 && spanY != 0) {
                        int kernelX = destX == 0 ? kernel.width - spanX : 0;
                        int kernelIndex = (destY == 0 ? kernel.height - spanY : 0) * kernel.width + kernelX;
                        int targetIndex = target.width * destY + destX;
                        for (int rowIndex = 0; rowIndex < spanY; rowIndex++) {
                            int columnIndex = 0;
                            while (columnIndex < spanX) {
                                // Overlapping kernels add, so dense clusters of points sum to high
                                // intensity.
                                target.pixels[targetIndex] += kernel.pixels[kernelIndex];
                                columnIndex++;
                                targetIndex++;
                                kernelIndex++;
                            }
                            // After each row both indices jump over the part of their row that was
                            // not copied.
                            kernelIndex = kernel.width - spanX + kernelIndex;
                            targetIndex = target.width - spanX + targetIndex;
                        }
                    }
                }
                System.nanoTime();
                System.nanoTime();
                // Map accumulated intensities to colors
                int pixelIndex = 0;
                while (true) {
                    int[] pixels = target.pixels;
                    if (pixelIndex >= pixels.length) {
                        break;
                    }
                    // Intensity maps to palette level (intensity + 63) / 256, capped at the
                    // palette length, and the color gets full alpha. A lone kernel center of 256
                    // gives level 1, colors[0]; anything up to 192 stays at the bare alpha value,
                    // the same as 0.
                    int intensity = pixels[pixelIndex];
                    if (intensity == 0) {
                        pixels[pixelIndex] = -16777216;
                    } else {
                        intensity += 63;
                        int level = intensity / 256;
                        if (level <= 0) {
                            pixels[pixelIndex] = -16777216;
                        } else {
                            int[] colors = FrameSet.indices;
                            if (level > colors.length) {
                                level = colors.length;
                            }
                            level--;
                            pixels[pixelIndex] = colors[level] | 0xff000000;
                        }
                    }
                    pixelIndex++;
                }
                System.nanoTime();
                // Recording the cycle and recomputing the draw position for the new origin keep
                // the rebuild test false for the rest of this cycle while the view stays covered.
                this.overlayFrame = GameClient.cycle;
                int shiftX = pointLeft2 - this.overlayX;
                int newScale = tileLayer.tileScale;
                currentDrawX = mapLeft - shiftX * newScale;
                currentDrawY = mapTop - (padding - (pointTop2 - this.overlayY)) * newScale;
            }

            // The whole map rectangle is darkened by a fill with alpha 128 before the overlay is
            // added.
            Canvas.fillRectAlpha(mapLeft, mapTop, mapWidth, mapHeight, 0, 128);
            Raster buf = this.overlayBuffer;
            int destX = currentDrawX + buf.offsetX;
            int destY = currentDrawY + buf.offsetY;
            int canvasWidth = Canvas.width;
            // buffer indexes the canvas and bufferOffset the overlay. Clipping at the top or left
            // advances both past the cut, and clipping at the right or bottom shortens the copy.
            // posOffset and skip are the per-row jumps over the uncopied parts.
            int buffer = destY * canvasWidth + destX;
            int rows = buf.height;
            int columns = buf.width;
            int posOffset = canvasWidth - columns;
            int clipTop = Canvas.clipTop;
            int bufferOffset;
            if (destY < clipTop) {
                int cut = clipTop - destY;
                rows -= cut;
                bufferOffset = cut * columns;
                buffer += cut * canvasWidth;
                destY = clipTop;
            } else {
                bufferOffset = 0;
            }

            int endY = destY + rows;
            int clipBottom = Canvas.clipBottom;
            if (endY > clipBottom) {
                rows -= endY - clipBottom;
            }

            int clipLeft = Canvas.clipLeft;
            int skip;
            if (destX < clipLeft) {
                skip = clipLeft - destX;
                columns -= skip;
                bufferOffset += skip;
                buffer += skip;
                posOffset += skip;
                destX = clipLeft;
            } else {
                skip = 0;
            }

            int endX = destX + columns;
            int clipRight = Canvas.clipRight;
            if (endX > clipRight) {
                int cut = endX - clipRight;
                columns -= cut;
                skip += cut;
                posOffset += cut;
            }

            if (columns > 0 && rows > 0) {
                int[] canvasPixels = Canvas.pixels;
                int[] overlayPixels = buf.pixels;

                // Additively blend the overlay at 75% intensity
                for (int row = -rows; row < 0; ++row) {
                    int column = -columns;
                    while (column < 0) {
                        int nextOffset = bufferOffset + 1;
                        int color = overlayPixels[bufferOffset];
                        if (color != 0) {
                            // The overlay color is scaled to 192/256 per channel with packed
                            // arithmetic: red and blue are multiplied together, green separately,
                            // and the high byte of each product is kept. So 255 becomes 191 and
                            // 128 becomes 96, and alpha does not survive.
                            int redBlue = (color & 0xff00ff) * 192;
                            int scaled = (~0xff00ff & redBlue) + (0xff0000 & 192 * color - redBlue) >>> 8;
                            int under = canvasPixels[buffer];
                            // The add saturates per channel: carry gathers overflow bits at
                            // positions 24, 16 and 8, carry - (carry >>> 8) turns each into 0xFF
                            // in its channel, and sum - carry drops the carry bits. A red of 200
                            // under a scaled 191 ends at 255 instead of wrapping to 135.
                            int sum = scaled + under;
                            int maskedSum = (scaled & 0xff00ff) + (0xff00ff & under);
                            int carry = (0x1000100 & maskedSum) + (sum - maskedSum & 0x10000);
                            canvasPixels[buffer] = carry - (carry >>> 8) | sum - carry;
                            ++buffer;
                        } else {
                            ++buffer;
                        }
                        ++column;
                        bufferOffset = nextOffset;
                    }

                    // posOffset moves the canvas index to the next row's first copied pixel; skip
                    // does the same in the overlay.
                    buffer += posOffset;
                    bufferOffset += skip;
                }
            }
        }
    }

    /**
     * Linear search over all areas for the given id; the first match in iteration order is
     * returned, null when none matches.
     */
    public final WorldMapArea findSectionById(int id) {
        Iterator iterator = this.sectionsByName.values().iterator();

        WorldMapArea area;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            area = (WorldMapArea) iterator.next();
        } while (area.id != id);

        return area;
    }

    /**
     * Per-update animation and hover tracking, doing nothing until loadingState is done. zoom
     * eases toward targetZoom, or jumps to it while a heatmap is shown, and the center steps
     * toward a pending target. With updateHover set, the elements under the pointer are compared
     * with the previous update. Newly hovered elements post priority 15 entries, those hovered
     * before 17, and those no longer hovered 16.
     */
    public final void updateView(int mouseX, int mouseY, int left, int top, int width, int height, boolean updateHover) {
        if (this.loadingState.done) {
            if (Synthesizer.sharedCache != null) {
                this.zoom = this.targetZoom;
            } else {
                float targetZoom = this.targetZoom;
                if (this.zoom < targetZoom) {
                    // Each step moves zoom by a thirtieth of its current value, clamped so it
                    // never passes the target; going from 2.0 to 3.0 takes 13 updates.
                    this.zoom = Math.min(targetZoom, this.zoom / 30.0F + this.zoom);
                }

                if (this.zoom > this.targetZoom) {
                    this.zoom = Math.max(this.targetZoom, this.zoom - this.zoom / 30.0F);
                }
            }

            boolean moving = this.pendingX != -1 && this.pendingY != -1;
            if (moving) {
                int stepX = this.pendingX - this.centerX;
                int stepY = this.pendingY - this.centerY;
                // Each step is the remaining distance divided by the smaller of 8 and its size: an
                // eighth of it from 8 up, and exactly 1 below 8. A distance of 100 steps 12, then
                // 11 of the remaining 88, and the last steps are 1, so the center lands exactly on
                // the target, which then clears pendingX and pendingY.
                stepX = stepX != 0 ? stepX / Math.min(8, Math.abs(stepX)) : stepX;
                stepY = stepY != 0 ? stepY / Math.min(8, Math.abs(stepY)) : stepY;
                this.setCenter(stepX + this.centerX, stepY + this.centerY, true);
                if (this.pendingX == this.centerX && this.pendingY == this.centerY) {
                    this.pendingX = -1;
                    this.pendingY = -1;
                }
            }

            if (updateHover) {
                int tilesWide = (int) Math.ceil(width / this.zoom);
                int tilesHigh = (int) Math.ceil(height / this.zoom);
                MapRegion2 region = this.tileLayer;
                int halfWide = tilesWide / 2;
                int halfHigh = tilesHigh / 2;
                // Same window as drawHighlights, widened by a tile on each side.
                List elements = region.pickAt(this.centerX - halfWide - 1, this.centerY - halfHigh - 1, halfWide + this.centerX + 1, halfHigh + this.centerY + 1, left, top, width, height, mouseX, mouseY);
                HashSet current = new HashSet();
                SceneKey key;

                Iterator iterator = elements.iterator();

                while (iterator.hasNext()) {
                    Object[] args = new Object[3];
                    MapElement element = (MapElement) iterator.next();
                    current.add(element);
                    // Each entry carries a SceneKey for the element plus the pointer position and
                    // is handed to WorkerTask2.invokeHandler.
                    MenuEntry entry = new MenuEntry();
                    key = new SceneKey(element.getKey(), element.target, element.origin);
                    args[0] = key;
                    args[1] = mouseX;
                    args[2] = mouseY;
                    entry.params = args;
                    if (this.lastVisible.contains(element)) {
                        entry.priority = 17;
                    } else {
                        entry.priority = 15;
                    }

                    WorkerTask2.invokeHandler(entry, 500000, 475000);
                }

                // Elements hovered last update but absent now get a priority 16 entry; current
                // then replaces lastVisible, so each departure is posted only once.
                iterator = this.lastVisible.iterator();

                while (iterator.hasNext()) {
                    MapElement previous = (MapElement) iterator.next();
                    if (!current.contains(previous)) {
                        MenuEntry task = new MenuEntry();
                        Object[] args = new Object[3];
                        key = new SceneKey(previous.getKey(), previous.target, previous.origin);
                        args[0] = key;
                        args[1] = mouseX;
                        args[2] = mouseY;
                        task.params = args;
                        task.priority = 16;
                        WorkerTask2.invokeHandler(task, 500000, 475000);
                    }
                }

                this.lastVisible = current;
            }
        }
    }

    /**
     * Moves the view center to section-local x, y. Programmatic moves pass true to drop any drag
     * anchor, so the next dragging update does not pan from the old anchor; handlePointer's own
     * drag passes false to keep it.
     */
    public final void setCenter(int x, int y, boolean resetDrag) {
        this.centerX = x;
        this.centerY = y;
        ObjectDef2.monotonicMillis();
        if (resetDrag) {
            this.dragStartY = this.dragStartX = this.dragStartMapY = this.dragStartMapX = -1;
        }
    }

    /**
     * Schedules an animated move to world position x, y, converted to section-local tiles; a point
     * outside the current area, or no area, is ignored. With minX 40, x 2700 becomes pendingX 140,
     * and updateView then walks the center there.
     */
    public final void markPending(int x, int y) {
        if (this.currentSection != null && this.currentSection.containsPoint(x, y)) {
            this.pendingX = x - this.currentSection.minX * 64;
            this.pendingY = y - this.currentSection.minY * 64;
        }
    }
}
