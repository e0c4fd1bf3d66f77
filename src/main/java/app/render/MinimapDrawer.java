/*
 * Draws the minimap into the span mask of a component at (x, y), clipped to the mask's size.
 * Unless renderMode is 2 or 5, it draws the rotated map image and then overlays, in order:
 * markers, tile objects, NPCs, other actors, a blinking hint arrow, the destination flag and the
 * local player's dot. Every overlay is placed relative to the view state's fine position. In modes
 * 2 and 5 only the bare mask shape is drawn. The slot's drawn flag is set whenever a mask was
 * built.
 */
package app.render;

import app.ui.ViewHelper;

public abstract class MinimapDrawer {
    public static int minimapCount;
    public static SceneRenderer minimapSprite;
    public static NodeList2 nodeList = new NodeList2();

    public static final void drawMinimap(int x, int y, int slot, SpriteFrame component) {
        GlyphRun mask = component.buildSpanMask(World.interfaceLoader, false);
        if (mask != null) {
            int width = mask.glyphCount;
            int height = mask.lineCount;
            Canvas.setClip(x, y, width + x, y + height);
            if (GameClient.renderMode != 2 && GameClient.renderMode != 5) {
                // Keeps the yaw in the range 0..2047.
                int angle = GameClient.cameraYaw & 2047;
                ClientState2 viewState = SessionData.viewState;
                // Dividing by 32 converts the 128-per-tile fine position into 4 units per tile,
                // the same scale that the tile-based overlays use with *4+2. For example, fine x
                // 1344 gives 42, which equals tile 10 * 4 + 2. centerY is flipped by subtracting
                // from 464.
                int centerX = viewState.lastMouseX / 32 + 48;
                int centerY = 464 - viewState.lastMouseY / 32;
                MapRegion3.regionCache.drawRotatedMask(x, y, width, height, centerX, centerY, angle, mask.advances, mask.offsets);

                int i;
                int j;
                for (i = 0; i < GameClient.markerCount; ++i) {
                    // Tile coordinates times 4 plus 2 land on the tile's centre in the 4-per-tile
                    // scale. Subtracting the player's position makes the offset relative to the
                    // player.
                    j = GameClient.markerX[i] * 4 + 2 - SessionData.viewState.lastMouseX / 32;
                    int markerY = GameClient.markerY[i] * 4 + 2 - SessionData.viewState.lastMouseY / 32;
                    CacheFiles.drawGlyphs(x, y, j, markerY, GameClient.markerSprite[i], mask);
                }

                WidgetNode player;
                // Scans the 104x104 tile grid on plane SceneState.seed, which initLocalPlayer sets
                // from the local plane.
                for (i = 0; i < 104; ++i) {
                    for (j = 0; j < 104; ++j) {
                        if (GameClient.tileObjects[SceneState.seed][i][j] != null) {
                            CacheFiles.drawGlyphs(x, y, i * 4 + 2 - SessionData.viewState.lastMouseX / 32, j * 4 + 2 - SessionData.viewState.lastMouseY / 32, TextAlignment.widgets[0], mask);
                        }
                    }
                }

                for (i = 0; i < GameClient.npcCount; ++i) {
                    player = GameClient.npcs[GameClient.npcIndices[i]];
                    if (player != null && player.isReady()) {
                        ObjectDefinition definition = player.definition;
                        // A definition with transforms is resolved first. If it resolves to null,
                        // the NPC is skipped.
                        if (definition != null && definition.transforms != null) {
                            definition = definition.resolveTarget();
                        }

                        if (definition != null && definition.minimapVisible && definition.interactable) {
                            int dx = player.lastMouseX / 32 - SessionData.viewState.lastMouseX / 32;
                            int dy = player.lastMouseY / 32 - SessionData.viewState.lastMouseY / 32;
                            CacheFiles.drawGlyphs(x, y, dx, dy, TextAlignment.widgets[1], mask);
                        }
                    }
                }

                int actorCount = EntityTables.entityCount;
                int[] actorIndices = EntityTables.entityIndices;

                // Walks the active list kept in EntityTables. The local player and actors with
                // showName set are skipped.
                for (int k = 0; k < actorCount; ++k) {
                    Actor actor = GameClient.actors[actorIndices[k]];
                    if (actor != null && actor.isReady() && !actor.showName && actor != SessionData.viewState) {
                        int dx = actor.lastMouseX / 32 - SessionData.viewState.lastMouseX / 32;
                        int dy = actor.lastMouseY / 32 - SessionData.viewState.lastMouseY / 32;
                        // Only the first matching test picks the icon, in this order: marker, same
                        // nonzero team, inside area, visible in region, and otherwise widgets[2].
                        if (actor.hasMarker()) {
                            CacheFiles.drawGlyphs(x, y, dx, dy, TextAlignment.widgets[3], mask);
                        } else if (SessionData.viewState.teamId != 0 && actor.teamId != 0 && actor.teamId == SessionData.viewState.teamId) {
                            CacheFiles.drawGlyphs(x, y, dx, dy, TextAlignment.widgets[4], mask);
                        } else if (actor.isInsideArea()) {
                            CacheFiles.drawGlyphs(x, y, dx, dy, TextAlignment.widgets[5], mask);
                        } else if (actor.isVisibleInRegion()) {
                            CacheFiles.drawGlyphs(x, y, dx, dy, TextAlignment.widgets[6], mask);
                        } else {
                            CacheFiles.drawGlyphs(x, y, dx, dy, TextAlignment.widgets[2], mask);
                        }
                    }
                }

                // The hint shows for 10 cycles out of every 20, which makes it blink. Types 1 and
                // 10 bounds-check their index before use.
                if (GameClient.hintType != 0 && GameClient.cycle % 20 < 10) {
                    if (GameClient.hintType == 1 && GameClient.hintIndex >= 0 && GameClient.hintIndex < GameClient.npcs.length) {
                        player = GameClient.npcs[GameClient.hintIndex];
                        if (player != null) {
                            j = player.lastMouseX / 32 - SessionData.viewState.lastMouseX / 32;
                            int dy = player.lastMouseY / 32 - SessionData.viewState.lastMouseY / 32;
                            RenderUtils.drawRotatedSprite(x, y, j, dy, TlsSocket.handlers[1], mask);
                        }
                    }

                    if (GameClient.hintType == 2) {
                        // The hint tile is converted through ViewHelper with the map bases, then
                        // made relative to the player like the other overlays.
                        i = ViewHelper.subtractProductAdd(Constants.mapBaseX, 4, GameClient.hintX * 4, 2) - SessionData.viewState.lastMouseX / 32;
                        j = ViewHelper.subtractProductAdd(CacheFiles.mapBaseY, 4, GameClient.hintY * 4, 2) - SessionData.viewState.lastMouseY / 32;
                        RenderUtils.drawRotatedSprite(x, y, i, j, TlsSocket.handlers[1], mask);
                    }

                    if (GameClient.hintType == 10 && GameClient.hintActor >= 0 && GameClient.hintActor < GameClient.actors.length) {
                        Actor hintActor = GameClient.actors[GameClient.hintActor];
                        if (hintActor != null) {
                            int dx = hintActor.lastMouseX / 32 - SessionData.viewState.lastMouseX / 32;
                            int dy = hintActor.lastMouseY / 32 - SessionData.viewState.lastMouseY / 32;
                            RenderUtils.drawRotatedSprite(x, y, dx, dy, TlsSocket.handlers[1], mask);
                        }
                    }
                }

                // A destinationX of 0 means no flag is set.
                if (GameClient.destinationX != 0) {
                    // Uses the same tile-centre scale as the markers.
                    i = GameClient.destinationX * 4 + 2 - SessionData.viewState.lastMouseX / 32;
                    j = GameClient.destinationY * 4 + 2 - SessionData.viewState.lastMouseY / 32;
                    CacheFiles.drawGlyphs(x, y, i, j, TlsSocket.handlers[0], mask);
                }

                // white dot in the middle for the local player
                if (!SessionData.viewState.showName) {
                    // Draws a 3x3 square centred on the middle of the mask.
                    Canvas.fillRect(width / 2 + x - 1, y + height / 2 - 1, 3, 3, 16777215);
                }
            } else {
                Canvas.drawMask(x, y, mask.advances, mask.offsets);
            }

            // Reached only when a mask exists, so a null mask leaves the slot's flag untouched.
            GameClient.drawn[slot] = true;
        }
    }
}
