/*
 * Draws the interface widget tree each frame and holds a few small client routines next to it.
 * drawWidgetTree walks a flat array of SpriteFrame widgets and keeps those whose hitIndex matches
 * the parent id. For each one it works out the screen position and clip box, draws it by kind, and
 * recurses into containers with a narrower clip. At the top level it records each drawn widget's
 * bounds in GameClient's parallel widgetX/Y/W/H arrays, which markDirtyRegion later scans to flag
 * overlapping slots. The other static methods set up the login prompt, choose a frame clock, clamp
 * and store the volume, and run a few script opcodes against the shared int stack, while an
 * instance runs as a Runnable that updates up to two cache slots.
 */
package app.render;

import app.font.FontTableReader;
import app.ui.ViewHelper;
import java.util.HashSet;
import java.util.List;

public final class WidgetRenderer implements Runnable {

    public static java.util.concurrent.ScheduledExecutorService handle;
    // One of the cache archives ScriptOps.clearCaches empties.
    public static DownloadChunk drawTarget;
    /**
     * Only the first two entries are visited by run, which reads this volatile field again on each
     * loop pass, so an array swapped in by another thread is picked up without locking.
     */
    public volatile ResourceCache[] slots;
    /**
     * Checked once when run starts; while it is true, run does nothing at all.
     */
    public boolean stopped;

    /**
     * Puts the login screen into its credential-entry state unless a session is already active or
     * connecting, in which case only the sorter mode changes to 10 and every field below is left
     * untouched. The first flag decides whether the stored password is wiped.
     */
    public static void checkLoginInput(boolean first) {
        if (GameClient.isLoggedIn() || GameClient.isConnecting()) {
            ItemSorter.setMode(10);
            return;
        }

        // Only the middle message line carries text; the other two are blanked so that no earlier
        // message stays on screen beside the prompt.
        CacheDirectory.messageLine1 = "";
        CacheDirectory.messageLine2 = "Enter your email & password.";
        CacheDirectory.messageLine3 = "";
        ItemSorter.setMode(2);

        // The password is cleared only on the first call, so later calls keep whatever the user
        // has already typed.
        if (first) {
            CacheDirectory.password = "";
        }

        // A non-empty username wins and leaves autoLogin as it was. An empty or null one is filled
        // from the saved preference name, which also sets autoLogin. With no saved name autoLogin
        // is cleared, and the username stays as it was.
        if (CacheDirectory.username != null && CacheDirectory.username.length() > 0) {
            // username already populated
        } else if (TileView.preferences.name != null) {
            CacheDirectory.username = TileView.preferences.name;
            GameClient.autoLogin = true;
        } else {
            GameClient.autoLogin = false;
        }

        // Runs last, after the messages, mode, password and username are final, so the refresh
        // sees the completed prompt state.
        VarEntry.refreshState();
    }

    /**
     * Returns a CacheFiles clock. The nanosecond FrameLimiter is tried first, with its next frame
     * time set to now. If building it throws anything at all, including an Error, a
     * millisecond-based TickThrottle is built instead. Callers get either type through the same
     * CacheFiles reference.
     */
    public static CacheFiles createClock() {
        try {
            FrameLimiter limiter = new FrameLimiter();
            limiter.nextFrameTime = System.nanoTime();
            return limiter;
        } catch (Throwable ex) {
            // The fallback starts with a delay of 256, a step of 1 and a sample index of 0, timed
            // by ObjectDef2.monotonicMillis rather than System.nanoTime.
            TickThrottle throttle = new TickThrottle();
            throttle.timestamps = new long[10];
            throttle.cycleDelay = 256;
            throttle.cycleStep = 1;
            throttle.sampleIndex = 0;
            throttle.lastTime = ObjectDef2.monotonicMillis();
            // All ten samples start at the current time, so no slot still holds zero when the
            // first real tick comes in.
            for (int i = 0; i < 10; i++) {
                throttle.timestamps[i] = throttle.lastTime;
            }
            return throttle;
        }
    }

    /**
     * Draws every widget in tree whose hitIndex equals parent, clipped to left/top/right/bottom,
     * with scrollX/scrollY as the origin for the widgets' relative positions. A slot of -1 means
     * top level: each drawn child gets a new slot in GameClient's bounds arrays. Any other slot is
     * passed on unchanged, so nested widgets share their top-level ancestor's slot for dirty
     * tracking. Containers call this again with their own frame id as parent and a narrower clip.
     */
    public static final void drawWidgetTree(SpriteFrame[] tree, int parent, int left, int top, int right, int bottom, int scrollX, int scrollY, int slot) {
        // The clip is set to this call's box first. Each special draw and each nested call below
        // sets it back to these same four bounds afterwards, so siblings are never drawn under a
        // child's clip.
        Canvas.setClip(left, top, right, bottom);
        RasterTables.rebuildRowTable();

        // The whole array is scanned at every level, and hitIndex picks this level's children, so
        // widgets of many parents can share one array.
        for (int i = 0; i < tree.length; i++) {
            SpriteFrame child = tree[i];
            if (child == null) {
                continue;
            }

            // -1412584499 is the pseudo-parent used to draw the dragged widget on its own
            if (child.hitIndex != parent
                    && (parent != -1412584499 || child != GameClient.dragTarget)) {
                continue;
            }

            int childSlot;
            // At the top level the widget's absolute bounds go into the next free index of the
            // four parallel arrays, and the count goes up. Example: widgetCount 3, scrollX 0 and
            // cropRight 40 write widgetX[3] = 40, and the child uses slot 3.
            if (slot == -1) {
                GameClient.widgetX[GameClient.widgetCount] = scrollX + child.cropRight;
                GameClient.widgetY[GameClient.widgetCount] = scrollY + child.boundsWidth;
                GameClient.widgetW[GameClient.widgetCount] = child.scaleX;
                GameClient.widgetH[GameClient.widgetCount] = child.scaleY;
                childSlot = GameClient.widgetCount++;
            } else {
                childSlot = slot;
            }

            int x;
            child.groupIndex = childSlot;
            // Stamped with the frame time as soon as the widget passes the parent test, even if it
            // is then skipped as hidden or fully clipped.
            child.marginLeft = GameClient.frameTime;

            // A widget is handled unless enabled and hasTransparency are both true; only that
            // combination skips it outright here.
            if (!child.enabled || !child.hasTransparency) {
                if (child.loopCount > 0) {
                    // For 324 and 325 the first widget seen stores its frameIndex and
                    // altFrameIndex in the shared cachedVarA/B, with -1 meaning not yet stored.
                    // After that, the model's gender value picks one of them: 324 shows A when
                    // gender is 1, and 325 shows B.
                    if (child.loopCount == 324) {
                        if (GameClient.cachedVarA == -1) {
                            GameClient.cachedVarA = child.frameIndex;
                            GameClient.cachedVarB = child.altFrameIndex;
                        }

                        if (SessionData.viewState.model.gender == 1) {
                            child.frameIndex = GameClient.cachedVarA;
                        } else {
                            child.frameIndex = GameClient.cachedVarB;
                        }
                    } else if (child.loopCount == 325) {
                        if (GameClient.cachedVarA == -1) {
                            GameClient.cachedVarA = child.frameIndex;
                            GameClient.cachedVarB = child.altFrameIndex;
                        }

                        if (SessionData.viewState.model.gender == 1) {
                            child.frameIndex = GameClient.cachedVarB;
                        } else {
                            child.frameIndex = GameClient.cachedVarA;
                        }
                    } else if (child.loopCount == 327) {
                        // For 327 and 328 the spacing swings with the frame time, and the mask
                        // keeps it in 0..2047 even when the sine is negative. Example: a sine of
                        // -1 gives -256, and -256 & 2047 is 1792. primaryType 5 with id 0 or 1
                        // later selects which player model the kind 6 branch draws.
                        child.marginBottom = 150;
                        child.spacing = (int) (Math.sin(GameClient.frameTime / 40.0D) * 256.0D) & 2047;
                        child.primaryType = 5;
                        child.primaryId = 0;
                    } else if (child.loopCount == 328) {
                        child.marginBottom = 150;
                        child.spacing = (int) (Math.sin(GameClient.frameTime / 40.0D) * 256.0D) & 2047;
                        child.primaryType = 5;
                        child.primaryId = 1;
                    }
                }

                // Absolute position is the parent origin plus the widget's own offsets, and alpha
                // starts from columns, where 0 means opaque.
                x = scrollX + child.cropRight;
                int y = scrollY + child.boundsWidth;
                int alpha = child.columns;
                // If this is the dragged widget but the call is not the special drag pass and the
                // widget is not focused, the tree and origin are stored in ItemSorter and nothing
                // is drawn now.
                if (child == GameClient.dragTarget) {
                    if (parent != -1412584499 && !child.focused) {
                        ItemSorter.deferredTree = tree;
                        ItemSorter.deferredX = scrollX;
                        ItemSorter.deferredY = scrollY;
                        continue;
                    }

                    // While the drag is active the widget follows the mouse, minus the grab
                    // offset, and is held inside dragBounds. Example: dragMinX 100, bounds width
                    // 200, widget width 50 and mouse-derived dx 280 give 280 + 50 > 300, so dx
                    // becomes 250.
                    if (GameClient.dragActive && GameClient.dragSet) {
                        int dx = DataType.mouseX - GameClient.dragOffsetX;
                        int dy = DataType.mouseY - GameClient.dragOffsetY;
                        if (dx < GameClient.dragMinX) {
                            dx = GameClient.dragMinX;
                        }

                        if (dx + child.scaleX > GameClient.dragMinX + GameClient.dragBounds.scaleX) {
                            dx = GameClient.dragMinX + GameClient.dragBounds.scaleX - child.scaleX;
                        }

                        if (dy < GameClient.dragMinY) {
                            dy = GameClient.dragMinY;
                        }

                        if (dy + child.scaleY > GameClient.dragMinY + GameClient.dragBounds.scaleY) {
                            dy = GameClient.dragMinY + GameClient.dragBounds.scaleY - child.scaleY;
                        }

                        x = dx;
                        y = dy;
                    }

                    // An unfocused dragged widget is drawn at alpha 128, half of the 0..255
                    // transparency range used below.
                    if (!child.focused) {
                        alpha = 128;
                    }
                }

                int leftClip;
                int topClip;
                int rightClip;
                int bottomClip;
                // Kind 9 widgets are lines whose width and height may be negative, so the two
                // endpoints are put in order before clipping. Example: x 10 and scaleX -5 give
                // leftClip 5 and rightClip 10, and the following increment makes it 11, so a
                // zero-length line still gets a one-pixel-wide clip.
                if (child.kind == 9) {
                    leftClip = x + child.scaleX;
                    bottomClip = y + child.scaleY;
                    if (leftClip < x) {
                        rightClip = x;
                    } else {
                        rightClip = leftClip;
                        leftClip = x;
                    }

                    if (bottomClip < y) {
                        topClip = bottomClip;
                        bottomClip = y;
                    } else {
                        topClip = y;
                    }

                    rightClip++;
                    bottomClip++;
                    if (leftClip <= left) {
                        leftClip = left;
                    }

                    if (topClip <= top) {
                        topClip = top;
                    }

                    if (rightClip >= right) {
                        rightClip = right;
                    }

                    if (bottomClip >= bottom) {
                        bottomClip = bottom;
                    }
                } else {
                    // For other kinds the box runs from the widget's top-left to top-left plus
                    // size, cut to the parent clip on all four sides.
                    rightClip = x + child.scaleX;
                    bottomClip = y + child.scaleY;
                    leftClip = x > left ? x : left;
                    topClip = y > top ? y : top;
                    if (rightClip >= right) {
                        rightClip = right;
                    }

                    if (bottomClip >= bottom) {
                        bottomClip = bottom;
                    }
                }

                // Widgets with enabled false are processed even when their clip box is empty. The
                // others are skipped once the box has no area, for example when leftClip equals
                // rightClip.
                if (!child.enabled || leftClip < rightClip && topClip < bottomClip) {
                    if (child.loopCount != 0) {
                        // loopCount values from 1336 on are special draws. Only 1400 and 1401 fall
                        // through to the normal kind-based drawing; the others continue to the
                        // next child.
                        if (child.loopCount == 1336) {
                            // Fps and memory are right-aligned to the widget's right edge. The
                            // memory line goes 30 pixels below the Fps line's base y, and its
                            // colour changes once usage passes 327680 kilobytes.
                            if (TileView.preferences.showFps) {
                                int textY = y + 15;
                                String fpsText = "Fps:" + GameShell.frameRate;
                                int fpsX = x + child.scaleX;
                                Font.setColor(16776960, -1);
                                SceneState.cache.drawTextPlain(fpsX - SceneState.cache.stringWidth(fpsText), textY, fpsText);
                                y += 30;
                                Runtime runtime = Runtime.getRuntime();
                                int memUsed = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
                                int memColor = 16776960;
                                if (memUsed > 327680) {
                                    memColor = 16711680;
                                }

                                String memText = ViewHelper.concatWithInt("Mem:", memUsed, "k");
                                int memX = x + child.scaleX;
                                if (memText != null) {
                                    Font.setColor(memColor, -1);
                                    SceneState.cache.drawTextPlain(memX - SceneState.cache.stringWidth(memText), y, memText);
                                }
                            }
                            continue;
                        }

                        // Marks the slot's group as holding a scene draw, then restores the clip,
                        // which the scene draw may have narrowed.
                        if (child.loopCount == 1337) {
                            EntityModel.drawFrame(x, y, child.scaleX, child.scaleY);
                            GameClient.widgetSceneDrawn[child.groupIndex] = true;
                            Canvas.setClip(left, top, right, bottom);
                            continue;
                        }

                        if (child.loopCount == 1338) {
                            MinimapDrawer.drawMinimap(x, y, childSlot, child);
                            Canvas.setClip(left, top, right, bottom);
                            continue;
                        }

                        // Below detail level 3 the mask is drawn rotated by scriptVar2 around a
                        // fixed 25,25 anchor; at level 3 and above it is drawn flat. The clip is
                        // restored afterwards either way.
                        if (child.loopCount == 1339) {
                            GlyphRun info = child.buildSpanMask(World.interfaceLoader, false);
                            if (info != null) {
                                if (GameClient.detailLevel < 3) {
                                    SceneState.config.drawRotatedMask(x, y, info.glyphCount, info.lineCount, 25, 25, GameClient.scriptVar2, info.advances, info.offsets);
                                } else {
                                    Canvas.drawMask(x, y, info.advances, info.offsets);
                                }
                            }

                            Canvas.setClip(left, top, right, bottom);
                            continue;
                        }

                        // This branch has no continue, so after updating and rendering, the widget
                        // goes on through the 1401 check and the kind-based drawing below.
                        if (child.loopCount == 1400) {
                            // Before it is drawn the map follows the player's area, takes the
                            // pointer, eases its zoom and move, and offers the options under it.
                            MapView map = Constants.mapView;
                            CursorHelper.updateCursor();
                            WorldMapSectionType.updateMapRegions();
                            MapView.evictStale();
                            map.handlePointer(DataType.mouseX, DataType.mouseY, DataType.heldButton != 0, DataType.clickType != 0);
                            map.updateView(DataType.mouseX, DataType.mouseY, x, y, child.scaleX, child.scaleY, true);
                            map.drawHighlights(x, y, child.scaleX, child.scaleY, DataType.mouseX, DataType.mouseY);
                            Constants.mapView.renderMap(x, y, child.scaleX, child.scaleY, GameClient.frameTime);
                        }

                        drawMap:
                        if (child.loopCount == 1401) {
                            MapView mapView = Constants.mapView;
                            int mapWidth = child.scaleX;
                            int mapHeight = child.scaleY;
                            if (mapView.loadingState.done) {
                                MapRegion2 overview = mapView.tileLayer;
                                if (!overview.loaded) {
                                    overview.load(mapView.dataReader, mapView.currentSection.internalName, GameClient.worldMapSettings, GameClient.revision >= 217);
                                    if (!mapView.tileLayer.loaded) {
                                        break drawMap;
                                    }
                                }

                                MapRegion2 current = mapView.tileLayer;
                                Raster image = current.compositeTexture;
                                if (image != null) {
                                    image.drawScaled(x, y, mapWidth, mapHeight);
                                    // Example: period 20 and timer 25 give 25 % 20 = 5, which is
                                    // below 10, so the markers are drawn; timer 35 gives 15, so
                                    // they are hidden.
                                    int timer = mapView.blinkTick;
                                    int period = mapView.frameCycle;
                                    // markers blink during the first half of each flash period
                                    if (timer > 0 && timer % period < period / 2) {
                                        // The category index is built only the first time markers
                                        // are needed; after that the stored map is reused.
                                        if (current.locIndex == null) {
                                            current.rebuildIndex();
                                        }

                                        for (Integer category : (HashSet<Integer>) mapView.visibleSet) {
                                            List icons = (List) current.locIndex.get(category);
                                            if (icons != null) {
                                                for (MapElement icon : (List<MapElement>) icons) {
                                                    PackedPosition location = icon.target;
                                                    // Icon positions are scaled from the overview's span
                                                    // into the widget size. The y axis is flipped, so a
                                                    // larger map y is drawn higher. Example: heightPx 100,
                                                    // mapHeight 200, y - offsetY = 25 gives 150 pixels
                                                    // below the top.
                                                    Canvas.fillCircle((location.x - current.offsetX) * mapWidth / current.widthPx + x,
                                                            mapHeight - (location.y - current.offsetY) * mapHeight / current.heightPx + y, 2, 16776960, 256);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Kind 0 is a container. Its children are drawn through recursion with this
                    // widget's clip box, shifted by bufferSize horizontally and by the zOrder
                    // scroll offset vertically.
                    if (child.kind == 0) {
                        // Same skip rule as above for a disabled widget with transparency, except
                        // when the widget is ScriptStack.secondaryFont.
                        if (!child.enabled && child.hasTransparency && child != ScriptStack.secondaryFont) {
                            continue;
                        }

                        // The scroll offset is first capped at content height minus view height,
                        // then raised to 0. Content shorter than the view therefore always ends at
                        // 0. Example: contrast 80 and scaleY 100 give a maximum of -20, which then
                        // becomes 0.
                        if (!child.enabled) {
                            int scrollY2 = child.zOrder;
                            int maxScroll = child.contrast - child.scaleY;
                            if (scrollY2 > maxScroll) {
                                child.zOrder = maxScroll;
                            }

                            if (child.zOrder < 0) {
                                child.zOrder = 0;
                            }
                        }

                        // First recursion: children in the same flat array, matched by this
                        // widget's currentFrame as their hitIndex.
                        drawWidgetTree(tree, child.currentFrame, leftClip, topClip, rightClip, bottomClip, x - child.bufferSize, y - child.zOrder, childSlot);
                        SpriteFrame[] children = child.children;
                        if (children != null) {
                            // Second recursion: children held in the widget's own children array,
                            // using the same parent id, clip and origin.
                            drawWidgetTree(children, child.currentFrame, leftClip, topClip, rightClip, bottomClip, x - child.bufferSize, y - child.zOrder, childSlot);
                        }

                        // If a sub-interface is open under this frame id, it is drawn into the
                        // same box at the unscrolled position x, y.
                        IdGenerator link = (IdGenerator) GameClient.openSubInterfaces.get(child.currentFrame);
                        if (link != null) {
                            CacheFiles.drawInterface(link.startX, leftClip, topClip, rightClip, bottomClip, x, y, childSlot);
                        }

                        // The nested calls changed the clip, so it goes back to this level's box
                        // before the next sibling or the scrollbar is drawn.
                        Canvas.setClip(left, top, right, bottom);
                        RasterTables.rebuildRowTable();
                    } else if (child.kind == 11) {
                        if (child.hasTransparency && child != ScriptStack.secondaryFont) {
                            continue;
                        }

                        SpriteFrame[] children = child.children;
                        if (children != null) {
                            drawWidgetTree(children, child.currentFrame, leftClip, topClip, rightClip, bottomClip, x - child.bufferSize, y - child.zOrder, childSlot);
                        }

                        Canvas.setClip(left, top, right, bottom);
                        RasterTables.rebuildRowTable();
                    }

                    // Everything below runs only when the whole screen is being redrawn or this
                    // widget's slot is marked dirty.
                    if (GameClient.forceRedraw || GameClient.widgetDirtyB[childSlot]) {
                        // A scrollbar 16 pixels wide is drawn just right of a scrollable
                        // container, with arrows taking 16 pixels at each end. The thumb height is
                        // the track length times the visible fraction, at least 8. Example: scaleY
                        // 100, contrast 400, scroll 150 give thumbHeight 68 * 100 / 400 = 17 and
                        // thumbY (68 - 17) * 150 / 300 = 25.
                        if (child.kind == 0 && !child.enabled && child.contrast > child.scaleY) {
                            int scrollBarX = x + child.scaleX;
                            int scrollHeight = child.scaleY;
                            int contentHeight = child.contrast;
                            int scrollPos = child.zOrder;
                            CacheFiles.scrollbarArrows[0].drawAt(scrollBarX, y);
                            CacheFiles.scrollbarArrows[1].drawAt(scrollBarX, y + scrollHeight - 16);
                            Canvas.fillRect(scrollBarX, y + 16, 16, scrollHeight - 32, GameClient.trackColor);
                            int thumbHeight = (scrollHeight - 32) * scrollHeight / contentHeight;
                            if (thumbHeight < 8) {
                                thumbHeight = 8;
                            }

                            int thumbY = (scrollHeight - 32 - thumbHeight) * scrollPos / (contentHeight - scrollHeight);
                            Canvas.fillRect(scrollBarX, y + 16 + thumbY, 16, thumbHeight, GameClient.thumbColor);
                            Canvas.drawVerticalLine(scrollBarX, y + 16 + thumbY, thumbHeight, GameClient.thumbHighlight);
                            Canvas.drawVerticalLine(scrollBarX + 1, y + 16 + thumbY, thumbHeight, GameClient.thumbHighlight);
                            // The two left columns and two top rows of the thumb get the highlight
                            // colour, and the two right columns and two bottom rows get the shadow
                            // colour, which gives a bevel.
                            Canvas.drawHorizontalLine(scrollBarX, y + 16 + thumbY, 16, GameClient.thumbHighlight);
                            Canvas.drawHorizontalLine(scrollBarX, y + 17 + thumbY, 16, GameClient.thumbHighlight);
                            Canvas.drawVerticalLine(scrollBarX + 15, y + 16 + thumbY, thumbHeight, GameClient.thumbShadow);
                            Canvas.drawVerticalLine(scrollBarX + 14, y + 17 + thumbY, thumbHeight - 1, GameClient.thumbShadow);
                            Canvas.drawHorizontalLine(scrollBarX, y + 15 + thumbY + thumbHeight, 16, GameClient.thumbShadow);
                            Canvas.drawHorizontalLine(scrollBarX + 1, y + 14 + thumbY + thumbHeight, 15, GameClient.thumbShadow);
                        }

                        // Kind 1 draws nothing here; every other kind is dispatched below.
                        if (child.kind != 1) {
                            if (child.kind == 3) {
                                int textColor;
                                // When checkConditions passes, blurRadius is the colour, otherwise
                                // hueShift. For secondaryFont a non-zero glowRadius or sharpness
                                // replaces it.
                                if (InterfaceLoader.checkConditions(child)) {
                                    textColor = child.blurRadius;
                                    if (child == ScriptStack.secondaryFont && child.glowRadius != 0) {
                                        textColor = child.glowRadius;
                                    }
                                } else {
                                    textColor = child.hueShift;
                                    if (child == ScriptStack.secondaryFont && child.sharpness != 0) {
                                        textColor = child.sharpness;
                                    }
                                }

                                // pressed means a filled rectangle and otherwise only an outline.
                                // fillStyle code 1 is an opaque gradient, code 2 an alpha
                                // gradient, and anything else a flat fill.
                                if (child.pressed) {
                                    if (child.fillStyle.code == 1) {
                                        Canvas.fillGradient(x, y, child.scaleX, child.scaleY, child.hueShift, child.blurRadius);
                                    } else if (child.fillStyle.code == 2) {
                                        int width = child.scaleX;
                                        int height = child.scaleY;
                                        int startColor = child.hueShift;
                                        int endColor = child.blurRadius;
                                        // The top and bottom opacities come from columns and rows,
                                        // inverted, so 0 in those fields means fully opaque (255).
                                        int topAlpha = 255 - (child.columns & 255);
                                        int bottomAlpha = 255 - (child.rows & 255);
                                        if (width > 0 && height > 0) {
                                            // vertical gradient in both colour and opacity, blended over the pixel buffer
                                            int rowStep = 65536 / height;
                                            // Manual clipping against the Canvas clip, because
                                            // this loop writes straight into the pixel array.
                                            if (x < Canvas.clipLeft) {
                                                width -= Canvas.clipLeft - x;
                                                x = Canvas.clipLeft;
                                            }

                                            int drawY;
                                            int progress;
                                            // Rows cut off at the top still move the gradient
                                            // forward. Example: height 100 gives rowStep 655; 10
                                            // hidden rows start progress at 6550, so the first
                                            // visible row has the colour it would have had anyway.
                                            if (y < Canvas.clipTop) {
                                                int skipped = Canvas.clipTop - y;
                                                progress = skipped * rowStep;
                                                height -= skipped;
                                                drawY = Canvas.clipTop;
                                            } else {
                                                drawY = y;
                                                progress = 0;
                                            }

                                            if (x + width > Canvas.clipRight) {
                                                width = Canvas.clipRight - x;
                                            }

                                            if (height + drawY > Canvas.clipBottom) {
                                                height = Canvas.clipBottom - drawY;
                                            }

                                            // After a row is filled, rowSkip jumps the index to
                                            // the same x on the next line.
                                            int rowSkip = Canvas.width - width;
                                            int index = Canvas.width * drawY + x;

                                            for (int row = -height; row < 0; row++) {
                                                int invT = 65536 - progress >> 8;
                                                int t = progress >> 8;
                                                // progress is 16.16 fixed point, so t runs 0..256
                                                // and invT is the remainder. The weighted sum of the
                                                // two opacities is cut back to 0..255. Example:
                                                // halfway, t = invT = 128 with opacities 255 and 0
                                                // gives a row alpha of 127.
                                                int rowAlpha = (t * bottomAlpha + invT * topAlpha & 0xff00) >>> 8;
                                                // Fully transparent rows are skipped, but progress
                                                // still moves forward so later rows keep the right
                                                // shade.
                                                if (rowAlpha == 0) {
                                                    index += Canvas.width;
                                                    progress += rowStep;
                                                    continue;
                                                }

                                                // Red and blue are weighted together in the 0xff00ff
                                                // lanes and green alone in 0xff00, so no channel's
                                                // product spills into its neighbour before the shift
                                                // by 8.
                                                int mixed = ((startColor & 0xff00ff) * invT + (endColor & 0xff00ff) * t
                                                        & ~0xff00ff) + (invT * (startColor & 0xff00)
                                                        + t * (endColor & 0xff00) & 0xff0000) >>> 8;
                                                int inv = 255 - rowAlpha;
                                                // The mixed colour is scaled by the row alpha once
                                                // per row. Each pixel then adds the underlying
                                                // colour scaled by the inverse alpha, a standard
                                                // over blend.
                                                int premultiplied = ((mixed & 0xff00ff) * rowAlpha >> 8 & 0xff00ff)
                                                        + (rowAlpha * (mixed & 0xff00) >> 8 & 0xff00);

                                                for (int col = -width; col < 0; col++) {
                                                    int under = Canvas.pixels[index];
                                                    // A pixel holding exactly 0 gets the premultiplied
                                                    // colour without blending.
                                                    if (under == 0) {
                                                        Canvas.pixels[index++] = premultiplied;
                                                    } else {
                                                        Canvas.pixels[index++] = premultiplied
                                                                + (((under & 0xff00ff) * inv >> 8 & 0xff00ff)
                                                                + ((under & 0xff00) * inv >> 8 & 0xff00));
                                                    }
                                                }

                                                index += rowSkip;
                                                progress += rowStep;
                                            }
                                        }
                                    } else if (alpha == 0) {
                                        Canvas.fillRect(x, y, child.scaleX, child.scaleY, textColor);
                                    } else {
                                        // Translucent fills pass 256 minus the alpha byte as the
                                        // opacity. Example: columns 64 gives 192.
                                        Canvas.fillRectAlpha(x, y, child.scaleX, child.scaleY, textColor, 256 - (alpha & 255));
                                    }
                                } else if (alpha == 0) {
                                    Canvas.drawRect(x, y, child.scaleX, child.scaleY, textColor);
                                } else {
                                    // The outline is drawn as four separate lines so that corners
                                    // are not blended twice. The side lines leave out the top and
                                    // bottom rows, and are drawn only when there are at least 3
                                    // rows, so a 1 or 2 row rectangle is just its top and bottom
                                    // lines.
                                    Canvas.drawHLineAlpha(x, y, child.scaleX, textColor, 256 - (alpha & 255));
                                    Canvas.drawHLineAlpha(x, y + child.scaleY - 1, child.scaleX, textColor, 256 - (alpha & 255));
                                    if (child.scaleY >= 3) {
                                        Canvas.drawVLineAlpha(x, y + 1, child.scaleY - 2, textColor, 256 - (alpha & 255));
                                        Canvas.drawVLineAlpha(x + child.scaleX - 1, y + 1, child.scaleY - 2, textColor, 256 - (alpha & 255));
                                    }
                                }
                            } else if (child.kind == 4) {
                                // Kind 4 is text. When the font is not ready yet, the widget is
                                // marked for redraw, but only if SpriteFrame.badSprite is set.
                                Font font = child.loadTileSet(World.interfaceLoader);
                                if (font == null) {
                                    if (SpriteFrame.badSprite) {
                                        Renderer.markDirty(child);
                                    }
                                } else {
                                    String text = child.textBefore;
                                    int textColorx;
                                    if (InterfaceLoader.checkConditions(child)) {
                                        textColorx = child.blurRadius;
                                        if (child == ScriptStack.secondaryFont && child.glowRadius != 0) {
                                            textColorx = child.glowRadius;
                                        }

                                        // When conditions pass, a non-empty textAfter replaces
                                        // textBefore.
                                        if (child.textAfter.length() > 0) {
                                            text = child.textAfter;
                                        }
                                    } else {
                                        textColorx = child.hueShift;
                                        if (child == ScriptStack.secondaryFont && child.sharpness != 0) {
                                            textColorx = child.sharpness;
                                        }
                                    }

                                    // For an enabled widget that holds a loc type id, the text
                                    // becomes that type's name, or "null" if it has none. Then a
                                    // coloured name and amount may be built from rightBound.
                                    if (child.enabled && child.cursorPos != -1) {
                                        EntityDef def = LocLoader.loadLocType(child.cursorPos);
                                        text = def.name;
                                        if (text == null) {
                                            text = "null";
                                        }

                                        // The amount is added only when rightBound is not -1, and
                                        // either the type's renderPriority is 1 or the amount is
                                        // not exactly 1.
                                        if (def.renderPriority == 1 || child.rightBound != 1) {
                                            if (child.rightBound != -1) {
                                                String itemText = ColourTag.colorTag(16748608) + text + "</col> x";
                                                String amount = Integer.toString(child.rightBound);
                                                // group digits in threes
                                                for (int pos = amount.length() - 3; pos > 0; pos -= 3) {
                                                    amount = amount.substring(0, pos) + "," + amount.substring(pos);
                                                }

                                                String amountText;
                                                // Example: 1234567 groups to "1,234,567", nine
                                                // characters, so it takes the middle branch and
                                                // shows "1,234K  (1,234,567)". Ten digits group to
                                                // thirteen characters and use the M branch with the
                                                // last eight dropped.
                                                if (amount.length() > 9) {
                                                    amountText = " " + ColourTag.colorTag(65408)
                                                            + amount.substring(0, amount.length() - 8)
                                                            + "M  (" + amount + ")</col>";
                                                } else if (amount.length() > 6) {
                                                    amountText = " " + ColourTag.colorTag(16777215)
                                                            + amount.substring(0, amount.length() - 4)
                                                            + "K  (" + amount + ")</col>";
                                                } else {
                                                    amountText = " " + ColourTag.colorTag(16776960) + amount + "</col>";
                                                }

                                                text = itemText + amountText;
                                            }
                                        }
                                    }

                                    // While this widget is the dialog widget, its text and colour
                                    // are overridden, whatever the item or condition logic chose
                                    // above.
                                    if (child == GameClient.dialogWidget) {
                                        text = "Please wait...";
                                        textColorx = child.hueShift;
                                    }

                                    // Argument substitution runs only for widgets with enabled
                                    // false; item text is drawn as built.
                                    if (!child.enabled) {
                                        text = Message.formatArgs(text, child);
                                    }

                                    // A shadow of 0 is drawn when isHidden is set, otherwise -1.
                                    // The text alpha is inverted from columns the same way as the
                                    // rectangles.
                                    font.drawWrapped(
                                            text,
                                            x,
                                            y,
                                            child.scaleX,
                                            child.scaleY,
                                            textColorx,
                                            child.isHidden ? 0 : -1,
                                            255 - (child.columns & 255),
                                            child.scrollY,
                                            child.scrollStep,
                                            child.scrollX
                                    );
                                }
                            } else if (child.kind == 5) {
                                Raster raster;
                                // Kind 5 is a sprite. Widgets with enabled false pick their frame
                                // by conditions and are drawn unscaled. Enabled ones draw an item
                                // sprite when cursorPos names one, otherwise their default frame,
                                // scaled or tiled.
                                if (!child.enabled) {
                                    raster = child.getFrame(World.interfaceLoader, InterfaceLoader.checkConditions(child), FontTableReader.cachedStyle);
                                    if (raster != null) {
                                        raster.draw(x, y);
                                    } else if (SpriteFrame.badSprite) {
                                        Renderer.markDirty(child);
                                    }
                                } else {
                                    if (child.cursorPos != -1) {
                                        raster = ViewHelper.getItemSprite(child.cursorPos, child.rightBound, child.outlineWidth, child.tintColor, child.alignment, false);
                                    } else {
                                        raster = child.getFrame(World.interfaceLoader, false, FontTableReader.cachedStyle);
                                    }

                                    if (raster == null) {
                                        if (SpriteFrame.badSprite) {
                                            Renderer.markDirty(child);
                                        }
                                    } else {
                                        int spriteWidth = raster.width;
                                        int spriteHeight = raster.height;
                                        if (!child.wrapText) {
                                            // Scale in 1/4096 units, so it equals 4096 when the
                                            // widget and sprite are the same width, which is the
                                            // value the tiled path passes. Example: widget 64 and
                                            // sprite 32 give 8192.
                                            int scaleX = child.scaleX * 4096 / spriteWidth;
                                            if (child.spriteAngle != 0) {
                                                raster.drawRotated(x + child.scaleX / 2, y + child.scaleY / 2, child.spriteAngle, scaleX);
                                            } else if (alpha != 0) {
                                                raster.drawScaledAlpha(x, y, child.scaleX, child.scaleY, 256 - (alpha & 255));
                                            } else if (spriteWidth == child.scaleX && spriteHeight == child.scaleY) {
                                                raster.draw(x, y);
                                            } else {
                                                raster.drawScaled(x, y, child.scaleX, child.scaleY);
                                            }
                                        } else {
                                            // Tiles are counted with rounding up, so the last row
                                            // and column may run past the widget. The narrowed
                                            // clip cuts that overhang. Example: width 100 with
                                            // 32-pixel tiles gives 4 columns.
                                            Canvas.intersectClip(x, y, x + child.scaleX, y + child.scaleY);
                                            int tilesX = (child.scaleX + spriteWidth - 1) / spriteWidth;
                                            int tilesY = (child.scaleY + spriteHeight - 1) / spriteHeight;

                                            for (int tx = 0; tx < tilesX; tx++) {
                                                for (int ty = 0; ty < tilesY; ty++) {
                                                    if (child.spriteAngle != 0) {
                                                        raster.drawRotated(x + spriteWidth / 2 + spriteWidth * tx, y + spriteHeight / 2 + spriteHeight * ty, child.spriteAngle, 4096);
                                                    } else if (alpha != 0) {
                                                        raster.drawAlpha(x + spriteWidth * tx, y + spriteHeight * ty, 256 - (alpha & 255));
                                                    } else {
                                                        raster.draw(x + spriteWidth * tx, y + spriteHeight * ty);
                                                    }
                                                }
                                            }

                                            Canvas.setClip(left, top, right, bottom);
                                        }
                                    }
                                }
                            } else if (child.kind == 6) {
                                // Kind 6 is a 3D model. The conditions pick the sequence id,
                                // anchorY when they pass and anchorX when they fail, and the same
                                // result is passed as the animated flag.
                                boolean animated = InterfaceLoader.checkConditions(child);
                                int sequenceId;
                                if (animated) {
                                    sequenceId = child.anchorY;
                                } else {
                                    sequenceId = child.anchorX;
                                }

                                int yOffset = 0;
                                AnimatedModel model = null;
                                // Where the model comes from, in order: an item type from
                                // cursorPos, the player model for primaryType 5, the entity data
                                // for 7, and otherwise the widget's own model with an optional
                                // sequence and an NPC source.
                                if (child.cursorPos != -1) {
                                    model = LocLoader.loadLocType(child.cursorPos).getVariant(child.rightBound).getModelCached(1);
                                    if (model != null) {
                                        model.prepare();
                                        yOffset = model.height / 2;
                                    } else {
                                        Renderer.markDirty(child);
                                    }
                                } else if (child.primaryType == 5) {
                                    if (child.primaryId == 0) {
                                        model = SessionData.viewState.model.getModel(null, -1, null, -1);
                                    } else {
                                        model = SessionData.viewState.getModel();
                                    }
                                } else if (child.primaryType == 7) {
                                    model = child.entityData.getModel(null, -1, DefinitionArchive.getDefinition(SessionData.viewState.keyboardState), SessionData.viewState.animFrame);
                                } else {
                                    ObjectDefinition seqDef = null;
                                    Constants secondarySeqDef = null;
                                    if (child.primaryType == 6) {
                                        // The NPC index is range-checked and the slot
                                        // null-checked; an invalid id just leaves both definitions
                                        // null.
                                        if (child.primaryId >= 0 && child.primaryId < GameClient.npcs.length) {
                                            WidgetNode npc = GameClient.npcs[child.primaryId];
                                            if (npc != null) {
                                                seqDef = npc.definition;
                                                secondarySeqDef = npc.secondaryTarget;
                                            }
                                        }
                                    }

                                    Model2 seqType = null;
                                    int seqFrame = -1;
                                    // With no sequence, seqType stays null and the frame stays -1.
                                    if (sequenceId != -1) {
                                        seqType = DefinitionArchive.getDefinition(sequenceId);
                                        seqFrame = child.bottomBound;
                                    }

                                    model = child.getModel(World.interfaceLoader, seqType, seqFrame, animated, SessionData.viewState.model, seqDef, secondarySeqDef);
                                    if (model == null && SpriteFrame.badSprite) {
                                        Renderer.markDirty(child);
                                    }
                                }

                                // Models are drawn around the widget's centre; updateClipCenter is
                                // called after drawing.
                                RasterTables.setOrigin(child.scaleX / 2 + x, child.scaleY / 2 + y);
                                // Both values are table entries scaled by maxWidth and shifted
                                // down by 16 bits. They are passed as the camera offsets to the
                                // draw calls.
                                int sinePitch = RasterTables.sinTable[child.marginBottom] * child.maxWidth >> 16;
                                int cosinePitch = RasterTables.cosTable[child.marginBottom] * child.maxWidth >> 16;
                                if (model != null) {
                                    // Widgets with enabled false use rotation and pitch only.
                                    // Enabled ones add autoSize, marginTop and marginRight
                                    // offsets, plus half the model height for item models, and
                                    // focused widgets also pass maxWidth to drawScaled.
                                    if (!child.enabled) {
                                        model.draw(child.spacing, 0, child.marginBottom, 0, sinePitch, cosinePitch);
                                    } else {
                                        model.prepare();
                                        if (child.focused) {
                                            model.drawScaled(
                                                    child.spacing,
                                                    child.autoSize,
                                                    child.marginBottom,
                                                    child.marginTop,
                                                    sinePitch + yOffset + child.marginRight,
                                                    cosinePitch + child.marginRight,
                                                    child.maxWidth
                                            );
                                        } else {
                                            model.draw(
                                                    child.spacing,
                                                    child.autoSize,
                                                    child.marginBottom,
                                                    child.marginTop,
                                                    yOffset + sinePitch + child.marginRight,
                                                    cosinePitch + child.marginRight
                                            );
                                        }
                                    }
                                }

                                RasterTables.updateClipCenter();
                            } else if (child.kind == 8 && child == GameClient.hoveredWidget && GameClient.focusedWidgetId == GameClient.hoverWidgetId) {
                                Font font = SceneState.cache;
                                String text = Message.formatArgs(child.textBefore, child);
                                int textWidth = 0;
                                int textHeight = 0;

                                // Each line adds ascent + 1 to the height, and the widest line
                                // sets the width. Example: "ab<br>cde" makes two lines, with the
                                // width taken from "cde".
                                while (text.length() > 0) {
                                    String current = text;
                                    String rest = "";
                                    int breakIdx = text.indexOf("<br>");
                                    if (breakIdx != -1) {
                                        current = text.substring(0, breakIdx);
                                        rest = text.substring(breakIdx + 4);
                                    }

                                    int currentWidth = font.stringWidth(current);
                                    if (currentWidth > textWidth) {
                                        textWidth = currentWidth;
                                    }

                                    textHeight = textHeight + font.ascent + 1;
                                    text = rest;
                                }

                                // Padding of 6 by 7 pixels. The box is right-aligned 5 pixels
                                // inside the widget and placed 5 pixels below it.
                                textWidth = textWidth + 6;
                                textHeight = textHeight + 7;
                                int tipX = x + child.scaleX - 5 - textWidth;
                                int tipY = y + child.scaleY + 5;
                                if (tipX < x + 5) {
                                    tipX = x + 5;
                                }

                                // The right-edge clamp comes after the left-edge clamp, so a
                                // tooltip wider than the space stays inside the right bound and
                                // may start left of x + 5. Only the bottom is clamped vertically.
                                if (tipX + textWidth > right) {
                                    tipX = right - textWidth;
                                }

                                if (tipY + textHeight > bottom) {
                                    tipY = bottom - textHeight;
                                }

                                Canvas.fillRect(tipX, tipY, textWidth, textHeight, 16777120);
                                Canvas.drawRect(tipX, tipY, textWidth, textHeight, 0);
                                // The text is substituted again because the measuring loop
                                // consumed it; drawing starts one ascent plus 2 below the box top.
                                text = Message.formatArgs(child.textBefore, child);
                                tipY += font.ascent + 2;

                                while (text.length() > 0) {
                                    String current = text;
                                    String rest = "";
                                    int breakIdx = text.indexOf("<br>");
                                    if (breakIdx != -1) {
                                        current = text.substring(0, breakIdx);
                                        rest = text.substring(breakIdx + 4);
                                    }

                                    font.drawString(current, tipX + 3, tipY, 0, -1);
                                    tipY = tipY + font.ascent + 1;
                                    text = rest;
                                }
                            }

                            // Kind 9 draws a line across the widget box. With dismissed set, it
                            // runs from bottom-left to top-right, otherwise from top-left to
                            // bottom-right. An opacity of 1 gives a plain line, and other values
                            // go to the thick-line renderer with opacity as its last argument.
                            if (child.kind == 9) {
                                if (child.dismissed) {
                                    int topVal = y + child.scaleY;
                                    int bottomVal = x + child.scaleX;
                                    if (child.opacity == 1) {
                                        Canvas.drawLine(x, topVal, bottomVal, y, child.hueShift);
                                    } else {
                                        GradientRenderer.drawThickLine(x, topVal, bottomVal, y, child.hueShift, child.opacity);
                                    }
                                } else {
                                    int topVal = x + child.scaleX;
                                    int bottomVal = y + child.scaleY;
                                    if (child.opacity == 1) {
                                        Canvas.drawLine(x, y, topVal, bottomVal, child.hueShift);
                                    } else {
                                        GradientRenderer.drawThickLine(x, y, topVal, bottomVal, child.hueShift, child.opacity);
                                    }
                                }
                            } else if (child.kind == 12) {
                                // Kind 12 is an editable text field. It draws only when settings
                                // and layout both exist, handleTouch is set and the font has
                                // loaded.
                                TextEditor state = child.getSettings();
                                ViewportController layout = child.getLayout();
                                if (state != null && layout != null && state.handleTouch) {
                                    Font font = child.loadTileSet(World.interfaceLoader);
                                    if (font != null) {
                                        TextDrawer renderer = GameClient.textRenderer;
                                        int ow = child.scaleX;
                                        int oh = child.scaleY;
                                        int scrollX2 = state.scrollX;
                                        int scrollY2 = state.scrollY;
                                        int caret = state.caret;
                                        int selStart = state.acceptsChar;
                                        boolean active = state.active;
                                        // The caret is shown for the first 30 of every 60
                                        // scrollDelta ticks while the field is active. Example: 75
                                        // % 60 = 15, so it is visible.
                                        boolean cursorVisible = state.active && state.scrollDelta % 60 < 30;
                                        // The shadow colour is -1 unless the widget's shadow flag is set.
                                        int cursorColor = child.isHidden ? child.tintColor : -1;
                                        renderer.x = x;
                                        renderer.y = y;
                                        renderer.width = ow;
                                        renderer.height = oh;
                                        renderer.scrollX = scrollX2;
                                        renderer.scrollY = scrollY2;
                                        renderer.endIndex = caret;
                                        renderer.startIndex = selStart;
                                        renderer.shadow = cursorVisible;
                                        // An active field, or one with typed text, draws its
                                        // buffer in hueShift. Otherwise setText is drawn in the
                                        // layout's patch colour. The clip is restored afterwards.
                                        if (active || !state.buffer.isEmpty()) {
                                            renderer.color = child.hueShift;
                                            renderer.shadowColor = cursorColor;
                                            renderer.highlightColor = layout.javaMajorVersion;
                                            renderer.lineColor = layout.javaMinorVersion;
                                            renderer.draw(state.buffer, font);
                                        } else {
                                            renderer.color = layout.javaPatchVersion;
                                            renderer.shadowColor = cursorColor;
                                            renderer.highlightColor = layout.javaMajorVersion;
                                            renderer.lineColor = layout.javaMinorVersion;
                                            renderer.draw(state.setText, font);
                                        }

                                        Canvas.setClip(left, top, right, bottom);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks every recorded slot whose bounds overlap the given rectangle as dirty. Edges are
     * exclusive, so touching rectangles do not count. Example: a widget at x 10 with width 20
     * covers 10..29 and is not marked for a region starting at x 30. Only slots below the current
     * widgetCount are checked.
     */
    public static final void markDirtyRegion(int x, int y, int w, int h) {
        for (int i = 0; i < GameClient.widgetCount; i++) {
            int widgetX = GameClient.widgetX[i];
            if (GameClient.widgetW[i] + widgetX > x && widgetX < x + w) {
                int widgetY = GameClient.widgetY[i];
                if (GameClient.widgetH[i] + widgetY > y && widgetY < y + h) {
                    GameClient.widgetDirtyA[i] = true;
                }
            }
        }
    }

    public static final void setVolume(int volume) {
        // Kept within 0..127 before it is stored and saved, so 200 becomes 127 and -5 becomes 0.
        volume = Math.min(Math.max(volume, 0), 127);
        TileView.preferences.volume = volume;
        SpriteBank.saveState();
    }

    /**
     * Runs one of five script opcodes on the shared int stack. It returns 1 when the opcode was
     * handled and 2 when it is not one of them, so the caller can try other handlers.
     */
    public static int executeScriptOp(int opcode) {
        int value;
        if (opcode == 5504) {
            // Pops two values; the lower stack slot is the one pushed first and goes to
            // scriptVar1. While lockVars is set, the values are still popped but not stored, so
            // the stack stays balanced.
            ScriptState.stackPointer -= 2;
            value = ScriptStack.intStack[ScriptState.stackPointer];
            int value2 = ScriptStack.intStack[ScriptState.stackPointer + 1];
            if (!GameClient.lockVars) {
                GameClient.scriptVar1 = value;
                GameClient.scriptVar2 = value2;
            }

            return 1;
        }

        if (opcode == 5505) {
            ScriptStack.intStack[ScriptState.stackPointer++] = GameClient.scriptVar1;
            return 1;
        }

        if (opcode == 5506) {
            ScriptStack.intStack[ScriptState.stackPointer++] = GameClient.scriptVar2;
            return 1;
        }

        if (opcode == 5530) {
            // Negative values are raised to 0; no upper bound is applied here.
            value = ScriptStack.intStack[--ScriptState.stackPointer];
            if (value < 0) {
                value = 0;
            }

            GameClient.musicVolume = value;
            return 1;
        }

        if (opcode == 5531) {
            ScriptStack.intStack[ScriptState.stackPointer++] = GameClient.musicVolume;
            return 1;
        }

        return 2;
    }

    /**
     * Updates the first two cache slots in order, skipping null entries.
     */
    @Override
    public final void run() {
        if (!this.stopped) {
            for (int i = 0; i < 2; i++) {
                try {
                    ResourceCache worker = this.slots[i];
                    if (worker != null) {
                        worker.update();
                    }
                } catch (Exception ex) {
                    // The first exception is printed and the call ends there, so when slot 0
                    // fails, slot 1 is not updated in this run.
                    ex.printStackTrace();
                    return;
                }
            }
        }
    }

    public WidgetRenderer() {
    }

}
