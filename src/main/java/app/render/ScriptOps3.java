/*
 * Runs world-map script instructions and holds two unrelated helpers. execute(op) compares op
 * against a fixed range of values: each handled op pops its integer arguments from
 * RegionLoader.spriteIds through ScriptState.stackPointer, works on the shared Constants.mapView
 * or on definitions from ScriptOps2, and pushes its results back onto that stack. String results
 * go to RegionLoader.labels through CursorHelper.frameIndex instead. Ops 6639 and 6640 must run in
 * that order, because the first stores an iterator on the view and the second resumes it. resetAll
 * shuts down every active music slot and notifies listeners, and call() hands out a freshly seeded
 * SecureRandom.
 */
package app.render;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * As a raw Callable, call() returns a plain Object, so callers must cast the result to Random
 * themselves.
 */
public final class ScriptOps3 implements Callable {

    public static DownloadChunk context;

    /**
     * Walks CacheRegistry2.activeSlots, shuts down each track and reports its id to every
     * listener, then empties the slot list; each listener is cast to GameClient, so any other
     * object in that list throws ClassCastException.
     */
    public static void resetAll() {
        for (MusicTrack entry : (List<MusicTrack>) CacheRegistry2.activeSlots) {
            if (entry != null) {
                // Each non-null slot's synthesizer is stopped, its patches dropped, its volume and
                // track count zeroed before listeners drop its id. Null slots are skipped.
                entry.filter.stop();
                entry.filter.clearRegions();
                entry.filter.setVolume(0);
                entry.filter.activeCount = 0;
                // The id is read only after the synthesizer is fully silenced, so listeners are
                // told about a track that has already stopped.
                int id = entry.trackId;
                for (Object listener : CacheRegistry2.listeners) {
                    ((GameClient) listener).onTrackStopped(id);
                }
            }
        }
        // The list is emptied only after the loop, because removing slots while the for-each is
        // iterating would break the iteration on standard lists.
        CacheRegistry2.activeSlots.clear();
    }

    /**
     * Arguments are popped with --stackPointer and results pushed with ++stackPointer - 1, so a
     * value pushed first sits below one pushed later; returns 1 whenever op matched a branch and 2
     * otherwise.
     */
    public static int execute(int op) {
        if (op == 6600) {
            final int id = SceneState.seed;
            final ClientState2 player = SessionData.viewState;
            // Shifting right by 7 divides by 128 before the map base is added, e.g. lastMouseX
            // 6464 gives 50, and with a base of 3200 gives 3250.
            final int ix = (player.lastMouseX >> 7) + Constants.mapBaseX;
            final int iz = (player.lastMouseY >> 7) + CacheFiles.mapBaseY;
            Constants.mapView.pickSection(id, ix, iz, true);
            return 1;
        }
        // A missing section pushes an empty string, so the string stack always grows by exactly
        // one entry.
        if (op == 6601) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            final WorldMapArea section = Constants.mapView.findSectionById(id);
            RegionLoader.labels[++CursorHelper.frameIndex - 1] = section != null ? section.name : "";
            return 1;
        }
        int i;
        int j;
        if (op == 6602) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            final MapView view = Constants.mapView;
            final WorldMapArea section = view.findSectionById(id);
            // Selecting the section already shown is skipped, so the current view position is kept
            // instead of being recentred.
            if (section != null && (view.currentSection == null || section != view.currentSection)) {
                view.setSection(section);
                view.centerOn(-1, -1, -1);
            }
            return 1;
        }
        if (op == 6603) {
            final double zoom = Constants.mapView.targetZoom;
            int percent;
            // Zoom is compared for exact double equality, so any other value, e.g. 2.5, falls
            // through to 200.
            if (zoom == 1.0) {
                percent = 25;
            } else if (zoom == 1.5) {
                percent = 37;
            } else if (2.0 == zoom) {
                percent = 50;
            } else if (zoom == 3.0) {
                percent = 75;
            } else if (4.0 == zoom) {
                percent = 100;
            } else {
                percent = 200;
            }
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = percent;
            return 1;
        }
        if (op == 6604) {
            final int percent = RegionLoader.spriteIds[--ScriptState.stackPointer];
            final MapView view = Constants.mapView;
            // 6604 is the write counterpart of 6603; MapView.scaleForLevel turns the popped
            // percent back into a zoom factor.
            view.targetZoom = MapView.scaleForLevel(percent);
            return 1;
        }
        if (op == 6605) {
            // Pushes 1 once the view's loading state reports done, else 0.
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = Constants.mapView.loadingState.done ? 1 : 0;
            return 1;
        }
        if (op == 6606) {
            // coordinates are packed as plane << 28 | x << 14 | y, or -1 for none
            final int packed = RegionLoader.spriteIds[--ScriptState.stackPointer];
            // With packed equal to -1 both coordinates stay 0, so "none" marks tile 0,0 rather
            // than being ignored.
            j = 0;
            i = 0;
            if (packed != -1) {
                // Each 0x3fff mask keeps 14 bits (0 to 16383), e.g. packed = 3200 << 14 | 3300
                // gives j = 3200 and i = 3300; plane bits are ignored in this op.
                j = packed >> 14 & 0x3fff;
                i = packed & 0x3fff;
            }
            Constants.mapView.markPending(j, i);
            return 1;
        }
        if (op == 6607) {
            final int packed = RegionLoader.spriteIds[--ScriptState.stackPointer];
            j = 0;
            i = 0;
            if (packed != -1) {
                j = packed >> 14 & 0x3fff;
                i = packed & 0x3fff;
            }
            final MapView view = Constants.mapView;
            if (view.currentSection == null) {
                return 1;
            }
            // minX and minY count blocks of 64, so this converts absolute to section-local
            // coordinates, e.g. j = 3250 with minX = 50 becomes 50; afterwards both pending
            // coordinates are reset to -1.
            j -= view.currentSection.minX * 64;
            i -= view.currentSection.minY * 64;
            view.setCenter(j, i, true);
            view.pendingX = -1;
            view.pendingY = -1;
            return 1;
        }
        if (op == 6608) {
            final int packed = RegionLoader.spriteIds[--ScriptState.stackPointer];
            int plane = -1, ix = 0, iz = 0;
            if (packed != -1) {
                // "& 3" keeps the two plane bits at 28 and 29, giving 0 to 3; a packed -1 leaves
                // plane at -1.
                plane = packed >> 28 & 3;
                ix = packed >> 14 & 0x3fff;
                iz = packed & 0x3fff;
            }
            final MapView view = Constants.mapView;
            if (view.currentSection == null) {
                return 1;
            }
            // Same as 6606, except that the position is first translated through getLayerArray,
            // whose [x, y] result goes to markPending; a null result leaves the view untouched.
            final int[] loc = view.currentSection.getLayerArray(ix, iz, plane);
            if (loc == null) {
                return 1;
            }
            view.markPending(loc[0], loc[1]);
            return 1;
        }
        if (op == 6609) {
            final int packed = RegionLoader.spriteIds[--ScriptState.stackPointer];
            int plane = -1, ix = 0, iz = 0;
            if (packed != -1) {
                plane = packed >> 28 & 3;
                ix = packed >> 14 & 0x3fff;
                iz = packed & 0x3fff;
            }
            final MapView view = Constants.mapView;
            if (view.currentSection == null) {
                return 1;
            }
            final int[] loc = view.currentSection.getLayerArray(ix, iz, plane);
            if (loc == null) {
                return 1;
            }
            // Same as 6607, but it centres on the position that getLayerArray translated,
            // converted to section-local coordinates in the same way.
            ix = loc[0];
            iz = loc[1];
            if (view.currentSection == null) {
                return 1;
            }
            ix -= view.currentSection.minX * 64;
            iz -= view.currentSection.minY * 64;
            view.setCenter(ix, iz, true);
            view.pendingX = -1;
            view.pendingY = -1;
            return 1;
        }
        if (op == 6610) {
            // X is pushed before Y, so Y ends up on top of the stack.
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = Constants.mapView.getWorldX();
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = Constants.mapView.getWorldY();
            return 1;
        }
        if (op == 6611) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            WorldMapArea section = Constants.mapView.findSectionById(id);
            if (section != null) {
                final PackedPosition origin = section.origin;
                // Repacks the origin in the same layout the ops decode, e.g. plane 0, x 3200, y
                // 3200 gives 52428800 + 3200 = 52432000; a missing section pushes 0, which decodes
                // as plane 0 at 0,0.
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = origin.y | (origin.plane << 28 | origin.x << 14);
                return 1;
            }
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = 0;
            return 1;
        }
        if (op == 6612) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            WorldMapArea section = Constants.mapView.findSectionById(id);
            if (section == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = 0;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = 0;
            } else {
                // The block range is inclusive, hence the + 1: minX 48 and maxX 52 give 5 * 64 =
                // 320.
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = (section.maxX - section.minX + 1) * 64;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = (section.maxY - section.minY + 1) * 64;
            }
            return 1;
        }
        if (op == 6613) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            WorldMapArea section = Constants.mapView.findSectionById(id);
            if (section == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = 0;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = 0;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = 0;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = 0;
            } else {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = section.minX * 64;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = section.minY * 64;
                // Adding 63 gives the last coordinate inside the final block, so the bounds are
                // inclusive, e.g. maxX 52 gives 3391.
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = section.maxX * 64 + 63;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = section.maxY * 64 + 63;
            }
            return 1;
        }
        if (op == 6614) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            WorldMapArea section = Constants.mapView.findSectionById(id);
            if (section == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
            } else {
                // Pushes -1 when no section has the id, otherwise its opacity value.
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = section.opacity;
            }
            return 1;
        }
        if (op == 6615) {
            final MapView view = Constants.mapView;
            // Translates the view's current centre through getLayerAt; both results are -1 when no
            // section is shown or the point has no mapping.
            final PackedPosition loc = view.currentSection != null ? view.currentSection.getLayerAt(view.getWorldX(), view.getWorldY()) : null;
            if (loc == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
            } else {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = loc.x;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = loc.y;
            }
            return 1;
        }
        if (op == 6616) {
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = Constants.mapView.currentSection != null ? Constants.mapView.currentSection.id : -1;
            return 1;
        }
        if (op == 6617) {int packed = RegionLoader.spriteIds[--ScriptState.stackPointer];
            int plane = -1, ix = 0, iz = 0;
            if (packed != -1) {
                plane = packed >> 28 & 3;
                ix = packed >> 14 & 0x3fff;
                iz = packed & 0x3fff;
            }
            final MapView view = Constants.mapView;
            if (view.currentSection == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
                return 1;
            }
            // Each path out of 6617 pushes exactly two values, -1 pairs included.
            final int[] loc = view.currentSection.getLayerArray(ix, iz, plane);
            if (loc == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
            } else {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = loc[0];
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = loc[1];
            }
            return 1;
        }
        if (op == 6618) {int packed = RegionLoader.spriteIds[--ScriptState.stackPointer];
            int ix = 0, iz = 0;
            if (packed != -1) {
                ix = packed >> 14 & 0x3fff;
                iz = packed & 0x3fff;
            }
            final MapView view = Constants.mapView;
            if (view.currentSection == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
                return 1;
            }
            // Only x and y are decoded; the plane bits are not used by getLayerAt here.
            final PackedPosition loc = view.currentSection.getLayerAt(ix, iz);
            if (loc == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
            } else {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = loc.pack();
            }
            return 1;
        }
        // Both arguments are popped at once: the id was pushed first, so it sits at the lower
        // index and the packed position is at +1.
        if (op == 6619) {ScriptState.stackPointer -= 2;
            int id = RegionLoader.spriteIds[ScriptState.stackPointer];
            final int packed = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            int plane = -1, ix = 0, iz = 0;
            if (packed != -1) {
                plane = packed >> 28 & 3;
                ix = packed >> 14 & 0x3fff;
                iz = packed & 0x3fff;
            }
            final MapView view = Constants.mapView;
            final WorldMapArea section = view.findSectionById(id);
            final int self = SessionData.viewState.floorLevel;
            int selfX = (SessionData.viewState.lastMouseX >> 7) + Constants.mapBaseX;
            int selfZ = (SessionData.viewState.lastMouseY >> 7) + CacheFiles.mapBaseY;
            if (section != null) {
                if (view.currentSection == null || section != view.currentSection) {
                    view.setSection(section);
                }
                // If the player's own tile lies in the chosen section the view centres on the
                // player; otherwise it centres on the position given by the script.
                if (!view.currentSection.matchesAny(selfX, selfZ, self)) {
                    view.centerOn(plane, ix, iz);
                } else {
                    view.centerOn(self, selfX, selfZ);
                }
            }
            return 1;
        }
        if (op == 6620) {ScriptState.stackPointer -= 2;
            int id = RegionLoader.spriteIds[ScriptState.stackPointer];
            final int packed = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            int plane = -1, ix = 0, iz = 0;
            if (packed != -1) {
                plane = packed >> 28 & 3;
                ix = packed >> 14 & 0x3fff;
                iz = packed & 0x3fff;
            }
            final MapView view = Constants.mapView;
            final WorldMapArea section = view.findSectionById(id);
            final int player = SessionData.viewState.floorLevel;
            if (section != null) {
                if (view.currentSection == null || section != view.currentSection) {
                    view.setSection(section);
                }
                // Unlike 6619, this always centres on the given position whether or not the player
                // is inside the section.
                view.centerOn(plane, ix, iz);
            }
            return 1;
        }
        if (op == 6621) {ScriptState.stackPointer -= 2;
            int id = RegionLoader.spriteIds[ScriptState.stackPointer];
            final int packed = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            int plane = -1, ix = 0, iz = 0;
            if (packed != -1) {
                plane = packed >> 28 & 3;
                ix = packed >> 14 & 0x3fff;
                iz = packed & 0x3fff;
            }
            final MapView view = Constants.mapView;
            final WorldMapArea section = view.findSectionById(id);
            if (section == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = 0;
            } else {
                // An unknown id pushes 0, the same as a position outside the section.
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = section.matchesAny(ix, iz, plane) ? 1 : 0;
            }
            return 1;
        }
        if (op == 6622) {
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = Constants.mapView.lastX;
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = Constants.mapView.lastY;
            return 1;
        }
        if (op == 6623) {int packed = RegionLoader.spriteIds[--ScriptState.stackPointer];
            int plane = -1, x = 0, z = 0;
            if (packed != -1) {
                z = packed & 0x3fff;
                plane = packed >> 28 & 3;
                x = packed >> 14 & 0x3fff;
            }
            WorldMapArea section = null;
            // Scans every section linearly; when several contain the point, whichever values()
            // yields first wins.
            for (WorldMapArea sec : (java.util.Collection<WorldMapArea>) Constants.mapView.sectionsByName.values()) {
                if (sec.matchesAny(x, z, plane)) {
                    section = sec;
                    break;
                }
            }
            if (section == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
            } else {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = section.id;
            }
            return 1;
        }
        if (op == 6624) {
            final int value = RegionLoader.spriteIds[--ScriptState.stackPointer];
            final MapView view = Constants.mapView;
            // Values below 1 are ignored and leave the previous limit in place; 6625 restores the
            // limit to 3.
            if (value >= 1) {
                view.blinkLimit = value;
            }
            return 1;
        }
        if (op == 6625) {
            Constants.mapView.blinkLimit = 3;
            return 1;
        }
        if (op == 6626) {
            final int value = RegionLoader.spriteIds[--ScriptState.stackPointer];
            final MapView view = Constants.mapView;
            if (value >= 1) {
                // Same guard as 6624; 6627 restores the cycle to 50.
                view.frameCycle = value;
            }
            return 1;
        }
        if (op == 6627) {
            Constants.mapView.frameCycle = 50;
            return 1;
        }
        if (op == 6628) {
            // Only exactly 1 counts as true, so 2 or -1 both clear the flag.
            final boolean val = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
            Constants.mapView.keepAlive = val;
            return 1;
        }
        if (op == 6629) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            final MapView view = Constants.mapView;
            // A new set holding only this id replaces the old one, and both blink counters are
            // zeroed.
            view.visibleSet = new HashSet<>();
            view.visibleSet.add(id);
            view.blinkCount = 0;
            view.blinkTick = 0;
            return 1;
        }
        if (op == 6630) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            final MapView view = Constants.mapView;
            view.visibleSet = new HashSet<>();
            view.blinkCount = 0;
            view.blinkTick = 0;
            // Checks every definition index below definitionCount and adds the id of each
            // definition whose category equals the popped value.
            for (int i2 = 0; i2 < CacheFiles.definitionCount; ++i2) {
                if (ScriptOps2.getOrCreateDef(i2) != null && ScriptOps2.getOrCreateDef(i2).category == id) {
                    view.visibleSet.add(ScriptOps2.getOrCreateDef(i2).id);
                }
            }
            return 1;
        }
        if (op == 6631) {
            // 6631 drops the set by setting it to null rather than emptying it.
            Constants.mapView.visibleSet = null;
            return 1;
        }
        if (op == 6632) {
            final boolean val = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
            // The flag is stored inverted, and 6635 inverts it again when reading it back, so
            // scripts see the value they set.
            Constants.mapView.paused = !val;
            return 1;
        }
        if (op == 6633) {ScriptState.stackPointer -= 2;
            int id = RegionLoader.spriteIds[ScriptState.stackPointer];
            final boolean val = RegionLoader.spriteIds[ScriptState.stackPointer + 1] == 1;
            final MapView view = Constants.mapView;
            HashSet<Integer> lst = view.dirtyTiles;
            // A flag of 0 adds the id to dirtyTiles and 1 removes it, the reverse of what the name
            // "val" suggests.
            if (!val) {
                lst.add(id);
            } else {
                lst.remove(id);
            }
            lst = view.visibleTiles;
            // visibleTiles is rebuilt from scratch as the union of dirtyTiles and pendingTiles,
            // because an id removed from one set may still be held by the other.
            lst.clear();
            lst.addAll(view.dirtyTiles);
            lst.addAll(view.pendingTiles);
            return 1;
        }
        if (op == 6634) {ScriptState.stackPointer -= 2;
            int id = RegionLoader.spriteIds[ScriptState.stackPointer];
            final boolean found = RegionLoader.spriteIds[ScriptState.stackPointer + 1] == 1;
            final MapView view = Constants.mapView;
            // Same as 6633, but the category id goes into loadedTiles, and every definition in
            // that category is added to or removed from pendingTiles before the union is rebuilt.
            HashSet<Integer> lst = view.loadedTiles;
            if (!found) {
                lst.add(id);
            } else {
                lst.remove(id);
            }
            for (int k = 0; k < CacheFiles.definitionCount; ++k) {
                if (ScriptOps2.getOrCreateDef(k) != null && ScriptOps2.getOrCreateDef(k).category == id) {
                    lst = view.pendingTiles;
                    if (!found) {
                        lst.add(ScriptOps2.getOrCreateDef(k).id);
                    } else {
                        lst.remove(ScriptOps2.getOrCreateDef(k).id);
                    }
                }
            }
            lst = view.visibleTiles;
            lst.clear();
            lst.addAll(view.dirtyTiles);
            lst.addAll(view.pendingTiles);
            return 1;
        }
        if (op == 6635) {
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = !Constants.mapView.paused ? 1 : 0;
            return 1;
        }
        if (op == 6636) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            // Pushes 1 when the id is absent from dirtyTiles, matching 6633, where flag 1 removes
            // it; writing at stackPointer++ fills the same slot that was just popped.
            RegionLoader.spriteIds[ScriptState.stackPointer++] = !Constants.mapView.dirtyTiles.contains(id) ? 1 : 0;
            return 1;
        }
        if (op == 6637) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            RegionLoader.spriteIds[ScriptState.stackPointer++] = !Constants.mapView.loadedTiles.contains(id) ? 1 : 0;
            return 1;
        }
        if (op == 6638) {ScriptState.stackPointer -= 2;
            int id = RegionLoader.spriteIds[ScriptState.stackPointer];
            final int packed = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            int ix = 0, iz = 0;
            if (packed != -1) {
                ix = packed >> 14 & 0x3fff;
                iz = packed & 0x3fff;
            }
            final MapView view = Constants.mapView;
            MapElement closest = null;
            // The search runs only once loading is done, the tile layer is loaded and the point
            // lies inside the current section; otherwise -1 is pushed.
            if (view.loadingState.done && view.tileLayer.loaded && view.currentSection.containsPoint(ix, iz)) {
                final MapRegion2 r = view.tileLayer;
                r.rebuildIndex();
                final List<MapElement> lst = (List<MapElement>) r.locIndex.get(id);
                if (lst != null && !lst.isEmpty()) {
                    int dist = -1;
                    for (MapElement s : lst) {
                        final PackedPosition loc = s.origin;
                        final int dx = loc.x - ix;
                        final int dy = loc.y - iz;
                        // Squared distance is enough for comparison, e.g. dx 3 and dy 4 give 25.
                        // dist starts at -1, so the closest == null test picks the first element,
                        // an exact hit ends the scan early, and on a tie the element met first is
                        // kept.
                        int curDist = dx * dx + dy * dy;
                        if (curDist == 0) {
                            closest = s;
                            break;
                        }
                        if (curDist < dist || closest == null) {
                            closest = s;
                            dist = curDist;
                        }
                    }
                }
            }
            if (closest == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
            } else {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = closest.origin.pack();
            }
            return 1;
        }
        if (op == 6639) {
            final MapView view = Constants.mapView;
            MapElement s2 = null;
            findFirst:
            {
                if (view.loadingState.done && view.tileLayer.loaded) {
                    final MapRegion2 r = view.tileLayer;
                    r.rebuildIndex();
                    final HashMap<Integer, List<MapElement>> map = r.locIndex;
                    // Flattens every list in locIndex into a new queue and stores its iterator on
                    // the view, so that 6640 can continue from the point where this search
                    // stopped.
                    view.pathQueue = new LinkedList<>();
                    for (List<MapElement> elements : map.values()) {
                        view.pathQueue.addAll(elements);
                    }
                    view.pathIterator = view.pathQueue.iterator();
                    if (view.pathIterator != null) {
                        while (view.pathIterator.hasNext()) {
                            final MapElement loc = (MapElement) view.pathIterator.next();
                            // Elements whose key is -1 are skipped; the op pushes the key and then
                            // the packed origin, or -1 twice when nothing qualifies.
                            if (loc.getKey() != -1) {
                                s2 = loc;
                                break findFirst;
                            }
                        }
                    }
                }
            }
            if (s2 == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
            } else {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = s2.getKey();
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = s2.origin.pack();
            }
            return 1;
        }
        if (op == 6640) {
            final MapView view = Constants.mapView;
            MapElement s3 = null;
            findNext:
            {
                // Continues the iterator that 6639 left on the view; before any 6639 call, or once
                // the iterator is exhausted, it pushes -1 twice until 6639 rebuilds the queue.
                if (view.pathIterator != null) {
                    while (view.pathIterator.hasNext()) {
                        final MapElement loc2 = (MapElement) view.pathIterator.next();
                        if (loc2.getKey() != -1) {
                            s3 = loc2;
                            break findNext;
                        }
                    }
                }
            }
            if (s3 == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
            } else {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = s3.getKey();
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = s3.origin.pack();
            }
            return 1;
        }
        if (op == 6693) {
            String label = ScriptOps2.getOrCreateDef(RegionLoader.spriteIds[--ScriptState.stackPointer]).name;
            if (label == null) {
                // A definition without a name pushes an empty string, so a string is always
                // pushed.
                label = "";
            }
            RegionLoader.labels[++CursorHelper.frameIndex - 1] = label;
            return 1;
        }
        if (op == 6694) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            final ObjectDef x2 = ScriptOps2.getOrCreateDef(id);
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = x2.spriteId;
            return 1;
        }
        if (op == 6695) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            final ObjectDef x2 = ScriptOps2.getOrCreateDef(id);
            if (x2 == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
            } else {
                // Pushes -1 when no definition exists for the id, otherwise its category; 6696
                // does the same for labelSize.
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = x2.category;
            }
            return 1;
        }
        if (op == 6696) {int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
            final ObjectDef x2 = ScriptOps2.getOrCreateDef(id);
            if (x2 == null) {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = -1;
            } else {
                RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = x2.labelSize;
            }
            return 1;
        }
        if (op == 6697) {
            // 6697 to 6699 read Kind.decoder: its element id, then its map and game positions in
            // packed form.
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = Kind.decoder.elementId;
            return 1;
        }
        if (op == 6698) {
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = Kind.decoder.mapPosition.pack();
            return 1;
        }
        if (op == 6699) {
            RegionLoader.spriteIds[++ScriptState.stackPointer - 1] = Kind.decoder.gamePosition.pack();
            return 1;
        }
        // Any op not matched above returns 2 and leaves the stacks untouched.
        return 2;
    }

    @Override
    public Object call() {
        DownloadChunk chunk = World.currentChunk;
        Random client = new SecureRandom();
        client.nextInt();
        return client;
    }

}
