/*
 * Renders one game frame and builds cached character models from part ids and recolour choices.
 * drawFrame advances actor movement, projectiles and spot graphics, then places the camera from
 * its focus, pitch, yaw and shake. It then chooses the highest plane to draw, draws the scene, and
 * paints entity overlays, overhead text, the hint arrow and a loading notice, restoring the
 * unshaken camera fields before it returns. The instance methods share the part and recolour
 * arrays: setParts stores them and calls computeCacheKey, getModel uses that key to find or build
 * a lit model in modelCache, and getCacheId maps the same key to a small id through longCache.
 */
package app.render;

import app.compat.bridge.TaggedHolder;
import app.ui.ViewHelper;

/**
 * One character's appearance: twelve part ids, five recolour indices, a gender and an optional
 * whole-model override id, plus the cache keys derived from them.
 */
public final class EntityModel {
  // The shade of each slot's colour (Orientation.lookupTable's, darker) for its second model colour.
  public static short[][] recolorTables = {{928, 11168, 22432, 32672, 32}, {928, 11168, 22432, 32672, 32},
      {928, 11168, 22432, 32672, 32}, {928, 11168, 22432, 32672, 32}, {928, 11168, 22432, 32672, 32}};

  /**
   * Built models, keyed by cacheKey or by a key adjusted for animation-forced parts;
   * computeCacheKey evicts stale entries from it.
   */
  public static final NodeCache modelCache = new NodeCache(260, 0);
  /**
   * Maps a model key to a small integer id handed out by getCacheId.
   */
  public static final LruCache longCache = new LruCache(16);
  public static final int[] equipSlots = {
    SlotType.TYPE_8.code,
    SlotType.TYPE_11.code,
    SlotType.TYPE_4.code,
    SlotType.TYPE_6.code,
    SlotType.TYPE_9.code,
    SlotType.TYPE_7.code,
    SlotType.TYPE_10.code
  };
  /**
   * Next id for getCacheId; it wraps modulo 65535, so ids stay in 0..65534.
   */
  public static int idCounter = 0;

  /**
   * When not -1, getModel builds from the definition with this id and ignores the part arrays, and
   * getCacheId keys on it instead of cacheKey.
   */
  public int overrideId;
  /**
   * Optional per-slot overrides, indexed by the same 0..11 slot as the part array, applied on top
   * of an item's own recolours.
   */
  public ColorOverride[] recolorOverrides;
  public int animFrame;
  public int[] bodyPartIds;
  /**
   * Part id per slot, read by getModel and computeCacheKey: 256..511 selects kit id-256, 512 and
   * up selects item id-512, lower values add no model.
   */
  public int[] colorIds;
  public int gender;
  public long cacheKey;
  /**
   * Five palette indices; index i picks an entry from Orientation.lookupTable[i] and
   * recolorTables[i] in getModel.
   */
  public int[] recolors;
  /**
   * When set, computeCacheKey evicts the previous key's model even if the key did not change.
   */
  public boolean dirty;
  /**
   * Key of the last model this instance built; getModel falls back to it while parts are still
   * downloading.
   */
  public long fallbackKey;

  public EntityModel() {
    animFrame = -1;
    gender = 0;
    dirty = false;
  }

  /**
   * Steps run in a fixed order: movement and tile dispatch first, so that projectiles and overlays
   * read updated actor positions; camera fields are saved before shake and restored last.
   */
  public static final void drawFrame(int x, int y, int z, int w) {
    Client.frameCounter++;
    // Positions are in 1/128-tile units, so >> 7 turns them into tile coordinates.
    if (SessionData.viewState.lastMouseX >> 7 == GameClient.destinationX
        && SessionData.viewState.lastMouseY >> 7 == GameClient.destinationY) {
      Client.destinationX = 0;
    }

    // The local player and the followed player are moved with flag false before the pending-tile
    // dispatch, while every other listed player is moved afterwards with flag true.
    if (Client.renderSelf) {
      BoundedFile.processMovement(SessionData.viewState, false);
    }

    if (Client.followedPlayerIndex >= 0) {
      Actor followed = GameClient.actors[GameClient.followedPlayerIndex];
      if (followed != null) {
        BoundedFile.processMovement(followed, false);
      }
    }

    TaggedHolder.dispatchPendingTiles(true);
    int entityCount = EntityTables.entityCount;
    int[] entityIndices = EntityTables.entityIndices;

    for (int index = 0; index < entityCount; ++index) {
      int playerIndex = entityIndices[index];
      // Skipped here because both were already moved above.
      if (playerIndex != Client.followedPlayerIndex && playerIndex != Client.localPlayerIndex) {
        BoundedFile.processMovement(GameClient.actors[playerIndex], true);
      }
    }

    TaggedHolder.dispatchPendingTiles(false);

    for (Projectile projectile = (Projectile) Client.projectiles.first();
        projectile != null;
        projectile = (Projectile) Client.projectiles.next()) {
      // A projectile on another plane than SceneState.seed, or whose duration cycle has passed, is
      // detached; one whose delay has not come yet stays in the list untouched.
      if (projectile.spotAnimId == SceneState.seed && Client.cycle <= projectile.duration) {
        if (Client.cycle >= projectile.delay) {
          ClientState2 actor;
          // Runs only until the first update sets initialized: a positive extraValue names NPC
          // extraValue-1, a negative one names player -extraValue-1, so -5 gives player 4, and the
          // start point snaps to that actor.
          if (!projectile.initialized && projectile.extraValue != 0) {
            if (projectile.extraValue > 0) {
              actor = Client.npcs[projectile.extraValue - 1];
              // 13312 is 104 tiles of 128 units, the same 0..103 tile range the plane check below
              // uses.
              if (actor != null
                  && actor.lastMouseX >= 0
                  && actor.lastMouseX < 13312
                  && actor.lastMouseY >= 0
                  && actor.lastMouseY < 13312) {
                projectile.startX = actor.lastMouseX;
                projectile.startY = actor.lastMouseY;
                projectile.setDestination(
                    projectile.destX, projectile.destY, projectile.destHeight, Client.cycle);
              }
            } else {
              int sourcePlayer = -projectile.extraValue - 1;
              if (sourcePlayer == Client.localPlayerIndex) {
                actor = SessionData.viewState;
              } else {
                actor = GameClient.actors[sourcePlayer];
              }

              if (actor != null
                  && actor.lastMouseX >= 0
                  && actor.lastMouseX < 13312
                  && actor.lastMouseY >= 0
                  && actor.lastMouseY < 13312) {
                projectile.startX = actor.lastMouseX;
                projectile.startY = actor.lastMouseY;
                projectile.setDestination(
                    projectile.destX, projectile.destY, projectile.destHeight, Client.cycle);
              }
            }
          }

          // The target follows the same sign rule as extraValue; its height is the ground sample
          // at the target minus priority, and the destination is re-aimed each cycle.
          if (projectile.height > 0) {
            actor = Client.npcs[projectile.height - 1];
            if (actor != null
                && actor.lastMouseX >= 0
                && actor.lastMouseX < 13312
                && actor.lastMouseY >= 0
                && actor.lastMouseY < 13312) {
              projectile.setDestination(
                  actor.lastMouseX,
                  actor.lastMouseY,
                  ViewHelper.sampleLightmap(actor.lastMouseX, actor.lastMouseY, projectile.spotAnimId)
                      - projectile.priority,
                  Client.cycle);
            }
          }

          if (projectile.height < 0) {
            int targetPlayer = -projectile.height - 1;
            if (targetPlayer == Client.localPlayerIndex) {
              actor = SessionData.viewState;
            } else {
              actor = GameClient.actors[targetPlayer];
            }

            if (actor != null
                && actor.lastMouseX >= 0
                && actor.lastMouseX < 13312
                && actor.lastMouseY >= 0
                && actor.lastMouseY < 13312) {
              projectile.setDestination(
                  actor.lastMouseX,
                  actor.lastMouseY,
                  ViewHelper.sampleLightmap(actor.lastMouseX, actor.lastMouseY, projectile.spotAnimId)
                      - projectile.priority,
                  Client.cycle);
            }
          }

          int elapsed = Client.elapsedTicks;
          projectile.initialized = true;
          // Integrates motion over elapsed ticks with constant acceleration; gravityOffset acts as
          // vertical velocity. For elapsed 2, acceleration 1 and gravityOffset 3: Z gains 0.5*4*1
          // + 3*2 = 8 and gravityOffset becomes 5.
          projectile.currentX += (double) elapsed * projectile.velocityX;
          projectile.currentY += (double) elapsed * projectile.velocityY;
          projectile.currentZ += 0.5D * (double) elapsed * (double) elapsed
              * projectile.acceleration
              + projectile.gravityOffset * (double) elapsed;
          projectile.gravityOffset += (double) elapsed * projectile.acceleration;
          // 325.949 is about 2048/(2*pi), turning radians into the 2048-step angle units; the &
          // 2047 wraps the result into 0..2047.
          projectile.secondaryRotation = (int) (
                  Math.atan2(projectile.velocityX, projectile.velocityY) * 325.949D) + 1024
              & 2047;
          projectile.rotationIndex = (int) (
                  Math.atan2(projectile.gravityOffset, projectile.speed) * 325.949D) & 2047;
          Model2 animation = projectile.animationSequence;
          if (animation != null) {
            // Cached sequences count frames directly and loop back by vertexCount frames; the
            // others hold per-frame durations in vertexZ and advance across as many frames as the
            // elapsed time covers.
            if (animation.isCached()) {
              projectile.animationId += elapsed;
              int duration = animation.size();
              if (projectile.animationId >= duration) {
                projectile.animationId = duration - animation.vertexCount;
              }
            } else {
              projectile.animationFrame += elapsed;

              while (true) {
                // Example: durations {3, 4}, frame 0 and animationFrame 5; 5 > 3 so 2 is left and
                // frame 1 starts, then 2 <= 4 stops the loop.
                if (projectile.animationFrame <= animation.vertexZ[projectile.animationId]) {
                  break;
                }

                projectile.animationFrame -= animation.vertexZ[projectile.animationId];
                ++projectile.animationId;
                if (projectile.animationId >= animation.vertexX.length) {
                  // Past the last frame the index steps back by vertexCount to loop; a result
                  // outside the frame array restarts at 0.
                  projectile.animationId -= animation.vertexCount;
                  if (projectile.animationId < 0
                      || projectile.animationId >= animation.vertexX.length) {
                    projectile.animationId = 0;
                  }
                }
              }
            }
          }

          // Adds the projectile as a temporary scene entity for this frame only; the temp-entity
          // loop after drawing removes it again.
          MinimapDrawer.minimapSprite.addEntity(
              SceneState.seed,
              (int) projectile.currentX,
              (int) projectile.currentY,
              (int) projectile.currentZ,
              60,
              projectile,
              projectile.secondaryRotation,
              -1L,
              false);
        }
      } else {
        projectile.detach();
      }
    }

    for (GlyphRun2 graphic = (GlyphRun2) Client.graphicsObjects.first();
        graphic != null;
        graphic = (GlyphRun2) Client.graphicsObjects.next()) {
      // Objects on another plane, or already finished, are detached.
      if (graphic.plane == SceneState.seed && !graphic.finished) {
        // Objects whose start cycle has not come yet stay queued untouched.
        if (Client.cycle >= graphic.startCycle) {
          int elapsed = Client.elapsedTicks;
          graphic.frameCycle += elapsed;
          Model2 animation = graphic.animation;
          // Unlike projectiles these never loop: running past the last frame marks the object
          // finished and it is detached below instead of drawn.
          if (animation.isCached()) {
            graphic.frame += elapsed;
            if (graphic.frame >= animation.size()) {
              graphic.finished = true;
            }
          } else {
            while (graphic.frameCycle > animation.vertexZ[graphic.frame]) {
              graphic.frameCycle -= animation.vertexZ[graphic.frame];
              ++graphic.frame;
              if (graphic.frame >= animation.vertexX.length) {
                graphic.finished = true;
                break;
              }
            }
          }

          if (graphic.finished) {
            graphic.detach();
          } else {
            MinimapDrawer.minimapSprite.addEntity(
                graphic.plane,
                graphic.x,
                graphic.y,
                graphic.z,
                60,
                graphic,
                0,
                -1L,
                false);
          }
        }
      } else {
        graphic.detach();
      }
    }

    // Viewport bounds set here are reused by every clip, fill and overlay call for the rest of the
    // frame.
    CacheFileNames.computeViewport(x, y, z, true, w);
    int boundsX = Client.viewportX;
    int boundsY = Client.viewportY;
    int boundsWidth = Client.viewportWidth;
    int boundsHeight = Client.viewportHeight;
    int boundsRight = boundsX + boundsWidth;
    int boundsBottom = boundsHeight + boundsY;
    Canvas.setClip(
        boundsX, boundsY, boundsRight, boundsBottom);
    RasterTables.rebuildRowTable();
    Canvas.resetBounds();
    // Effective pitch is the largest of the camera pitch, pitchFloor/256 and, when pitch shake is
    // on, its amplitude plus 128.
    int scroll = Client.cameraPitch;
    int speed = Client.pitchFloor / 256;
    if (speed > scroll) {
      scroll = speed;
    }

    if (Client.shakeEnabled[4]) {
      int shakePitch = Client.shakeAmplitude[4] + 128;
      if (shakePitch > scroll) {
        scroll = shakePitch;
      }
    }

    int yaw = Client.cameraYaw & 2047;
    int currentX = RegionLoader2.cameraFocus.x;
    int currentY = TlsSocket.pendingCount;
    int currentZ = RegionLoader2.cameraFocus.y;
    // Zoom grows with pitch; pitch 128 gives 128*3 + 600 = 984 before the viewport-height
    // adjustment.
    int zoom = scroll * 3 + 600;
    int distance = CacheFileNames.adjustZoom(zoom, boundsHeight);
    // Angles are in 2048 steps; pitch 128 becomes 1920 here, and the sine and cosine tables are
    // scaled by 65536, so >> 16 undoes that scale.
    int pitch = 2048 - scroll & 2047;
    int yawIndex = 2048 - yaw & 2047;
    int offsetX = 0;
    int offsetZ = distance;
    if (pitch != 0) {
      int sine = RasterTables.sinTable[pitch];
      int cosine = RasterTables.cosTable[pitch];
      // Rotates the distance vector first by pitch, giving a height part in offsetX and a
      // horizontal part in offsetZ, then by yaw, which splits the horizontal part into offsetY and
      // offsetZ.
      offsetX = 0 - sine * distance >> 16;
      offsetZ = cosine * distance >> 16;
    }

    int offsetY = 0;
    if (yawIndex != 0) {
      int sine = RasterTables.sinTable[yawIndex];
      int cosine = RasterTables.cosTable[yawIndex];
      offsetY = offsetZ * sine >> 16;
      offsetZ = offsetZ * cosine >> 16;
    }

    // The camera sits at the focus point minus the rotated offsets; cinematic mode writes the
    // result to its own set of fields and leaves the normal camera fields as they were.
    if (Client.cinematicCamera) {
      ClientHelper.loadCounter = currentX - offsetY;
      WorkerTask2.slotCounter = currentY - offsetX;
      Projectile.instanceCount = currentZ - offsetZ;
      CursorHelper.frameStep = scroll;
      SessionData.stateCode = yaw;
    } else {
      CacheFiles.cameraX = currentX - offsetY;
      AsyncLoader.instanceCount = currentY - offsetX;
      MinimapDrawer.minimapCount = currentZ - offsetZ;
      ChatState.cameraPitch = scroll;
      DefaultKeys.cameraYaw = yaw;
    }

    // Every 50th cycle in camera mode 1, when the focus tile differs from the player tile, sends
    // the focus as world coordinates and plane.
    if (Client.cameraMode == 1 && Client.staffRights >= 2 && Client.cycle % 50 == 0) {
      int focusTileX = RegionLoader2.cameraFocus.x >> 7;
      int focusTileY = RegionLoader2.cameraFocus.y >> 7;
      if (focusTileX != SessionData.viewState.lastMouseX >> 7
          || focusTileY != SessionData.viewState.lastMouseY >> 7) {
        int plane = SessionData.viewState.floorLevel;
        // Tile coordinates are region-relative; adding the map base gives world coordinates.
        int worldX = focusTileX + Constants.mapBaseX;
        int worldY = focusTileY + CacheFiles.mapBaseY;
        Envelope packet = MessageFactory.create(
            ComponentType.cameraPositionPacket, GameClient.controller.cipher);
        packet.buffer.writeIntOrderC(GameClient.cameraPacketTag);
        packet.buffer.writeShortOrderC(worldX);
        packet.buffer.writeShortOrderC(worldY);
        packet.buffer.writeByteA(plane);
        GameClient.controller.enqueue(packet);
      }
    }

    int renderPlane;
    // renderPlane is the highest plane drawn: 3 draws all planes, while SceneState.seed stops at
    // the current one.
    if (Client.cinematicCamera) {
      if (TileView.preferences.roofsHidden) {
        renderPlane = SceneState.seed;
      } else if (ViewHelper.sampleLightmap(
          CacheFiles.cameraX,
          MinimapDrawer.minimapCount,
          SceneState.seed)
          - AsyncLoader.instanceCount
          < 800) {
        renderPlane = (TileData2.tileSettings[SceneState.seed][CacheFiles.cameraX
                >> 7][
            MinimapDrawer.minimapCount >> 7] & 4) == 0
            ? 3
            : SceneState.seed;
      } else {
        renderPlane = 3;
      }
    } else if (TileView.preferences.roofsHidden) {
      renderPlane = SceneState.seed;
    } else {
      visibility: {
        // Pitch 310 or more never walks the line and starts from all planes; the player-tile check
        // below still applies.
        if (ChatState.cameraPitch < 310) {
          int cameraTileX = CacheFiles.cameraX >> 7;
          int cameraTileY = MinimapDrawer.minimapCount >> 7;
          int focusTileX;
          int focusTileY;
          if (Client.cameraMode == 1) {
            focusTileX = RegionLoader2.cameraFocus.x >> 7;
            focusTileY = RegionLoader2.cameraFocus.y >> 7;
          } else {
            focusTileX = SessionData.viewState.lastMouseX >> 7;
            focusTileY = SessionData.viewState.lastMouseY >> 7;
          }

          // Tile grids span 0..103; a camera or focus tile outside that range keeps the current
          // plane and skips the walk.
          if (cameraTileX < 0
              || cameraTileY < 0
              || cameraTileX >= 104
              || cameraTileY >= 104) {
            renderPlane = SceneState.seed;
            break visibility;
          }

          if (focusTileX < 0
              || focusTileY < 0
              || focusTileX >= 104
              || focusTileY >= 104) {
            renderPlane = SceneState.seed;
            break visibility;
          }

          renderPlane = SceneState.seed;
          // Start from all planes unless the camera tile itself carries flag 4.
          if ((TileData2.tileSettings[renderPlane][cameraTileX][cameraTileY] & 4)
              == 0) {
            renderPlane = 3;
          }

          int deltaX;
          if (focusTileX > cameraTileX) {
            deltaX = focusTileX - cameraTileX;
          } else {
            deltaX = cameraTileX - focusTileX;
          }

          int deltaY;
          if (focusTileY > cameraTileY) {
            deltaY = focusTileY - cameraTileY;
          } else {
            deltaY = cameraTileY - focusTileY;
          }

          // Walk the tiles between camera and focus; any roofed tile keeps the current plane.
          int accumulator = 32768;
          // Steps along the longer axis and uses a 16.16 accumulator, starting at one half, for
          // the shorter one. With deltaX 4 and deltaY 2 the step is 32768, so Y moves on the 1st
          // and 3rd X steps and ends on the focus tile.
          if (deltaX > deltaY) {
            int step = deltaY * 65536 / deltaX;

            while (focusTileX != cameraTileX) {
              if (cameraTileX < focusTileX) {
                ++cameraTileX;
              } else if (cameraTileX > focusTileX) {
                --cameraTileX;
              }

              // The row is fetched before any Y step; it stays correct for the second check
              // because X does not change within one iteration.
              byte[] column = TileData2.tileSettings[SceneState.seed][cameraTileX];
              if ((column[cameraTileY] & 4) != 0) {
                renderPlane = SceneState.seed;
              }

              accumulator += step;
              if (accumulator >= 65536) {
                accumulator -= 65536;
                if (cameraTileY < focusTileY) {
                  ++cameraTileY;
                } else if (cameraTileY > focusTileY) {
                  --cameraTileY;
                }

                if ((column[cameraTileY] & 4) != 0) {
                  renderPlane = SceneState.seed;
                }
              }
            }
          } else if (deltaY > 0) {
            int step = deltaX * 65536 / deltaY;

            while (focusTileY != cameraTileY) {
              if (cameraTileY < focusTileY) {
                ++cameraTileY;
              } else if (cameraTileY > focusTileY) {
                --cameraTileY;
              }

              byte[][] planeFlags = TileData2.tileSettings[SceneState.seed];
              if ((planeFlags[cameraTileX][cameraTileY] & 4) != 0) {
                renderPlane = SceneState.seed;
              }

              accumulator += step;
              if (accumulator >= 65536) {
                accumulator -= 65536;
                if (cameraTileX < focusTileX) {
                  ++cameraTileX;
                } else if (cameraTileX > focusTileX) {
                  --cameraTileX;
                }

                if ((planeFlags[cameraTileX][cameraTileY] & 4) != 0) {
                  renderPlane = SceneState.seed;
                }
              }
            }
          }
        } else {
          renderPlane = 3;
        }

        // A player standing on a flag-4 tile, or outside the loaded area, always limits drawing to
        // the current plane, whatever the walk found.
        if (SessionData.viewState.lastMouseX >= 0
            && SessionData.viewState.lastMouseY >= 0
            && SessionData.viewState.lastMouseX < 13312
            && SessionData.viewState.lastMouseY < 13312) {
          if ((TileData2.tileSettings[SceneState.seed][
              SessionData.viewState.lastMouseX >> 7][
              SessionData.viewState.lastMouseY >> 7] & 4)
              != 0) {
            renderPlane = SceneState.seed;
          }
        } else {
          renderPlane = SceneState.seed;
        }
      }
    }

    // Saved so that the shake below changes only this frame's drawing; the values are written back
    // near the end of the method.
    int savedCameraX = CacheFiles.cameraX;
    int savedCameraHeight = AsyncLoader.instanceCount;
    int savedCameraY = MinimapDrawer.minimapCount;
    int savedPitch = ChatState.cameraPitch;
    int savedYaw = DefaultKeys.cameraYaw;

    for (int axis = 0; axis < 5; ++axis) {
      if (Client.shakeEnabled[axis]) {
        double random = Math.random();
        int jitter = Client.shakeJitter[axis];
        double shakeSpeed = Client.shakeSpeed[axis];
        double wave = Math.sin(
            Client.shakeCycle[axis] / 100.0D * shakeSpeed);
        // Shake is a random term in -jitter..jitter plus a sine wave of the shake cycle times
        // amplitude; jitter 2 gives random*5 - 2, in -2..3 before the cast truncates.
        int shake = (int) (random * (double) (
            jitter * 2 + 1) - (double) jitter + wave * (double) Client.shakeAmplitude[axis]);
        if (axis == 0) {
          CacheFiles.cameraX += shake;
        }

        if (axis == 1) {
          AsyncLoader.instanceCount += shake;
        }

        if (axis == 2) {
          MinimapDrawer.minimapCount += shake;
        }

        if (axis == 3) {
          // Yaw wraps into 0..2047 while pitch is clamped to 128..383.
          DefaultKeys.cameraYaw = DefaultKeys.cameraYaw + shake & 2047;
        }

        if (axis == 4) {
          ChatState.cameraPitch += shake;
          if (ChatState.cameraPitch < 128) {
            ChatState.cameraPitch = 128;
          }

          if (ChatState.cameraPitch > 383) {
            ChatState.cameraPitch = 383;
          }
        }
      }
    }

    int mouseX = DataType.mouseX;
    int mouseY = DataType.mouseY;
    // While a button is held, hover tests use the recorded release position instead of the live
    // mouse.
    if (DataType.heldButton != 0) {
      mouseX = DataType.releaseX;
      mouseY = DataType.releaseY;
    }

    if (mouseX >= boundsX
        && mouseX < boundsRight
        && mouseY >= boundsY
        && mouseY < boundsBottom) {
      // Viewport-relative coordinates are stored only when the pointer is inside the bounds; the
      // hover count is reset either way.
      CacheFiles.viewportMouseX = mouseX - boundsX;
      CacheFiles.viewportMouseY = mouseY - boundsY;
      CacheFiles.viewportMouseActive = true;
      CacheFiles.viewportHoverCount = 0;
    } else {
      CacheFiles.viewportMouseActive = false;
      CacheFiles.viewportHoverCount = 0;
    }

    Canvas.fillRect(
        boundsX, boundsY, boundsWidth, boundsHeight, 0);
    RasterContext rasterState = RasterTables.defaultContext;
    int savedFogDepth = rasterState.fogDepth;
    // The fixed rasterizer is chosen only when sharedSlot is fullscreen and a depth buffer exists;
    // the soft one is put back right after the scene draw.
    if (!GlyphRun.sharedSlot.fullscreen || Canvas.depthBuffer == null) {
      RasterTables.activeRasterizer = RasterTables.softRasterizer;
    } else {
      RasterTables.activeRasterizer = RasterTables.fixedRasterizer;
    }

    // Scene fog depth applies only during the scene draw; the context's own value is restored
    // afterwards.
    rasterState.fogDepth = Client.sceneFogDepth;
    MinimapDrawer.minimapSprite.draw(
        CacheFiles.cameraX,
        AsyncLoader.instanceCount,
        MinimapDrawer.minimapCount,
        ChatState.cameraPitch,
        DefaultKeys.cameraYaw,
        renderPlane);
    RasterTables.activeRasterizer = RasterTables.softRasterizer;
    // Debug view: paints the left half of each row with the depth buffer as grey levels.
    if (Client.showDepthBuffer && Canvas.depthBuffer != null) {
      int length = Canvas.depthBuffer.length;

      for (int pixel = 0; pixel < length; ++pixel) {
        if (pixel % Canvas.width
            < Canvas.width / 2) {
          float depth = Canvas.depthBuffer[pixel];
          if (depth > 0.0F) {
            // Turns buffer depth into a linear grey level; depth 1.0 gives 750000/75 = 10000, then
            // (10000-75)/9925 = 1, so grey 255, while empty pixels (0) are left as drawn.
            float scaledDepth = 9925.0F * depth;
            float denominator = 10000.0F - scaledDepth;
            float linear = 750000.0F / denominator;
            linear = (linear - 75.0F) / 9925.0F;
            int grey = (int) (255.0F * linear);
            Canvas.pixels[pixel] = grey << 16 | grey << 8
                | grey;
          }
        }
      }
    }

    rasterState.fogDepth = savedFogDepth;
    SceneRenderer renderer = MinimapDrawer.minimapSprite;

    // Removes every temporary entity added for this frame (projectiles and graphics) so the next
    // frame adds them afresh.
    for (int index = 0; index < renderer.tempEntityCount; ++index) {
      SceneObject entity = renderer.tempEntities[index];
      renderer.removeEntity(entity);
      renderer.tempEntities[index] = null;
    }

    renderer.tempEntityCount = 0;
    // Reset before the overlay calls, which fill the overhead text arrays read by the loop further
    // down.
    Client.overheadTextCount = 0;
    int playerCount = EntityTables.entityCount;
    int localIndex = -1;
    boolean followedVisible = false;
    int followedIndex = -1;

    int iets;
    // Players come first, then NPCs at index playerCount and up; the followed and local players
    // are skipped here and drawn last so their overlays sit on top.
    for (iets = 0; iets < playerCount + Client.npcCount; ++iets) {
      ClientState2 actor;
      if (iets < playerCount) {
        int playerIndex = EntityTables.entityIndices[iets];
        actor = GameClient.actors[playerIndex];
        if (playerIndex == Client.followedPlayerIndex) {
          followedIndex = iets;
          followedVisible = true;
          continue;
        }

        if (actor == SessionData.viewState) {
          localIndex = iets;
          continue;
        }
      } else {
        actor = Client.npcs[Client.npcIndices[iets - playerCount]];
      }

      EntityOverlayPainter.drawOverlay(
          actor,
          iets,
          boundsX,
          boundsY,
          boundsWidth,
          boundsHeight);
    }

    // The local player's overlay needs renderSelf and a local entry in the player list, or
    // localIndex stays -1.
    if (Client.renderSelf && localIndex != -1) {
      EntityOverlayPainter.drawOverlay(
          SessionData.viewState,
          localIndex,
          boundsX,
          boundsY,
          boundsWidth,
          boundsHeight);
    }

    if (followedVisible) {
      EntityOverlayPainter.drawOverlay(
          GameClient.actors[GameClient.followedPlayerIndex],
          followedIndex,
          boundsX,
          boundsY,
          boundsWidth,
          boundsHeight);
    }

    for (iets = 0; iets < Client.overheadTextCount; ++iets) {
      int textX = Client.overheadTextX[iets];
      int textY = Client.overheadTextY[iets];
      int halfWidth = Client.overheadTextHalfWidth[iets];
      int textHeight = Client.overheadTextHeight[iets];
      boolean moved = true;

      // Push the text up until it no longer overlaps any text placed before it.
      while (moved) {
        moved = false;

        for (int other = 0; other < iets; ++other) {
          // Boxes overlap with a 2-pixel margin; only texts whose top lies above this text's
          // baseline push it up. Example: textY 100, height 12 against another at Y 105, height
          // 12: the top at 93 overlaps, so textY becomes 93 and the scan repeats.
          if (textY + 2 > Client.overheadTextY[other]
              - Client.overheadTextHeight[other]
              && textY - textHeight < Client.overheadTextY[other]
              + 2
              && textX - halfWidth < Client.overheadTextX[other]
              + Client.overheadTextHalfWidth[other]
              && textX + halfWidth
              > Client.overheadTextX[other]
              - Client.overheadTextHalfWidth[other]
              && Client.overheadTextY[other]
              - Client.overheadTextHeight[other]
              < textY) {
            textY = Client.overheadTextY[other] - Client.overheadTextHeight[other];
            moved = true;
          }
        }
      }

      Client.screenX = Client.overheadTextX[iets];
      // The moved position is written back so that later texts are tested against it.
      Client.overheadTextY[iets] = textY;
      Client.screenY = textY;
      String text = Client.overheadTexts[iets];
      if (Client.chatEffectsMode == 0) {
        int color = 16776960;
        int colorIndex = Client.overheadTextColors[iets];
        // Indices below 6 take a fixed palette colour; 6 to 8 flash between two colours, switching
        // every 10 frames because of frameCounter % 20 < 10.
        if (colorIndex < 6) {
          color = Client.textColors[colorIndex];
        }

        if (colorIndex == 6) {
          color = Client.frameCounter % 20 < 10 ? 16711680
              : 16776960;
        }

        if (colorIndex == 7) {
          color = Client.frameCounter % 20 < 10 ? 255 : '\uffff';
        }

        if (colorIndex == 8) {
          color = Client.frameCounter % 20 < 10
              ? 45056
              : 8454016;
        }

        int remaining;
        // Indices 9 to 11 blend colours across 50-cycle bands of the 150-cycle lifetime, with
        // remaining = 150 - overheadTextCycles choosing the band.
        if (colorIndex == 9) {
          remaining = 150 - Client.overheadTextCycles[iets];
          if (remaining < 50) {
            color = remaining * 1280 + 16711680;
          } else if (remaining < 100) {
            color = 16776960 - (100 - Client.overheadTextCycles[iets])
                * 327680;
          } else if (remaining < 150) {
            color = ViewHelper.scaleOffset(
                50, Client.overheadTextCycles[iets], 5, 65280);
          }
        }

        if (colorIndex == 10) {
          remaining = 150 - Client.overheadTextCycles[iets];
          if (remaining < 50) {
            color = remaining * 5 + 16711680;
          } else if (remaining < 100) {
            color = 16711935 - (100 - Client.overheadTextCycles[iets])
                * 327680;
          } else if (remaining < 150) {
            color = 255 + 327680 * (50 - Client.overheadTextCycles[iets])
                - (50 - Client.overheadTextCycles[iets]) * 5;
          }
        }

        if (colorIndex == 11) {
          remaining = 150 - Client.overheadTextCycles[iets];
          if (remaining < 50) {
            color = 16777215 - remaining * 327685;
          } else if (remaining < 100) {
            color = ViewHelper.scaleOffset(
                100, Client.overheadTextCycles[iets], 327685, 65280);
          } else if (remaining < 150) {
            color = 16777215 - (50 - Client.overheadTextCycles[iets])
                * 327680;
          }
        }

        if (colorIndex == 12) {
          int[][] charColors = Client.overheadTextCharColors;
          // Per-character colours are built once and kept in the array for later frames. For a
          // 4-character text, character 2 gives 2/4*64 = 32, so palette index 32 << 10 | 960 =
          // 33728.
          if (charColors[iets] == null) {
            int length = text.length();
            charColors[iets] = new int[length];

            for (int character = 0; character < length; ++character) {
              Client.overheadTextCharColors[iets][character] = ColorPalette2.paletteRgb[(int) ((
                      float) character / (float) length * 64.0F) << 10 | 960];
            }
          }
        }

        if (Client.overheadTextEffects[iets] == 0) {
          Fonts.main.drawCentered(
              text,
              boundsX + Client.screenX,
              boundsY + Client.screenY,
              color,
              Client.overheadTextCharColors[iets]);
        }

        if (Client.overheadTextEffects[iets] == 1) {
          Font font = Fonts.main;
          int drawX = Client.screenX + boundsX;
          int drawY = Client.screenY + boundsY;
          int waveCycle = Client.frameCounter;
          int[] charColors = Client.overheadTextCharColors[iets];
          if (text != null) {
            Font.setColor(color, 0);
            int[] colors = charColors != null ? GameFont.expandColors(text.length(), charColors) : null;
            int[] offsets = new int[text.length()];
            for (int character = 0; character < text.length(); character++) {
              // Vertical wave offsets in -5..5 that move with the frame counter; at frame 0
              // character 3 gets sin(1.5)*5, truncated to 4.
              offsets[character] = (int) (Math.sin(waveCycle / 5.0 + character / 2.0) * 5.0);
            }
            font.drawGlyphs(text, drawX - font.stringWidth(text) / 2, drawY, colors, null, offsets);
          }
        }

        if (Client.overheadTextEffects[iets] == 2) {
          Fonts.main.drawCenteredWaveAlt(
              text,
              boundsX + Client.screenX,
              boundsY + Client.screenY,
              color,
              Client.frameCounter,
              Client.overheadTextCharColors[iets]);
        }

        if (Client.overheadTextEffects[iets] == 3) {
          Fonts.main.drawCenteredShake(
              text,
              boundsX + Client.screenX,
              boundsY + Client.screenY,
              color,
              Client.frameCounter,
              150 - Client.overheadTextCycles[iets],
              Client.overheadTextCharColors[iets]);
        }

        if (Client.overheadTextEffects[iets] == 4) {
          // Scroll effect: the start point moves left as the value grows, inside a 100-pixel clip
          // centred on the text. Width 100 at 75 cycles gives 75*200/150 = 100, so drawing starts
          // at screenX - 50, the window's left edge.
          remaining = (150 - Client.overheadTextCycles[iets])
              * (Fonts.main.stringWidth(text) + 100)
              / 150;
          Canvas.intersectClip(
              boundsX + Client.screenX - 50,
              boundsY,
              boundsX + Client.screenX + 50,
              boundsY + boundsHeight);
          Font font = Fonts.main;
          int drawX = Client.screenX + boundsX + 50 - remaining;
          int drawY = Client.screenY + boundsY;
          int[] charColors = Client.overheadTextCharColors[iets];
          if (text != null) {
            Font.setColor(color, 0);
            font.drawGlyphs(
                text,
                drawX,
                drawY,
                charColors != null ? GameFont.expandColors(text.length(), charColors) : null,
                null,
                null);
          }
          // Restores the full viewport clip narrowed above, so later texts are not cut.
          Canvas.setClip(
              boundsX, boundsY, boundsRight, boundsBottom);
        }

        if (Client.overheadTextEffects[iets] == 5) {
          remaining = 150 - Client.overheadTextCycles[iets];
          int slide = 0;
          // Slide effect: with more than 125 left, the text is pushed down by 25 - cycles (1..25);
          // with under 25 left, up by 125 - cycles (-1..-25); the clip strip around the baseline
          // hides the pushed part.
          if (remaining < 25) {
            slide = 125 - Client.overheadTextCycles[iets];
          } else if (remaining > 125) {
            slide = 25 - Client.overheadTextCycles[iets];
          }

          Canvas.intersectClip(
              boundsX,
              boundsY + Client.screenY - Fonts.main.ascent
                  - 1,
              boundsX + boundsWidth,
              boundsY + Client.screenY + 5);
          Fonts.main.drawCentered(
              text,
              boundsX + Client.screenX,
              boundsY + Client.screenY + slide,
              color,
              Client.overheadTextCharColors[iets]);
          Canvas.setClip(
              boundsX, boundsY, boundsRight, boundsBottom);
        }
      } else {
        // When chat effects are off, every text gets one fixed colour and no effect.
        Fonts.main.drawCenteredPlain(
            text,
            boundsX + Client.screenX,
            boundsY + Client.screenY,
            16776960,
            0);
      }
    }

    if (GameClient.hintType == 2) {
      // Converts the hint tile to scene units (<< 7) and adds the fine offsets; projectToScreen
      // then sets screenX and screenY, and a negative screenX means the point did not project.
      int arrowX = (GameClient.hintX - Constants.mapBaseX << 7)
          + Client.hintArrowOffsetX;
      int arrowY = (GameClient.hintY - CacheFiles.mapBaseY << 7)
          + Client.hintArrowOffsetY;
      int arrowHeight = Client.hintArrowHeight * 2;
      ValueType.projectToScreen(arrowX, arrowY, arrowHeight);
      // Blinks: drawn for 10 cycles out of every 20.
      if (Client.screenX > -1 && Client.cycle % 20 < 10) {
        TaskCallable.sprites[0].draw(
            boundsX + Client.screenX - 12,
            boundsY + Client.screenY - 28);
      }
    }

    RasterTables.defaultContext.spriteBank.applyAnimation(GameClient.elapsedTicks);
    Client.inSpecialArea = 0;
    // inSpecialArea is 1 inside either of the first two world rectangles, except where the third
    // rectangle clears it again.
    int worldX = (SessionData.viewState.lastMouseX >> 7)
        + Constants.mapBaseX;
    int worldY = (SessionData.viewState.lastMouseY >> 7)
        + CacheFiles.mapBaseY;
    if (worldX >= 3053 && worldX <= 3156 && worldY >= 3056
        && worldY <= 3136) {
      Client.inSpecialArea = 1;
    }

    if (worldX >= 3072 && worldX <= 3118 && worldY >= 9492
        && worldY <= 9535) {
      Client.inSpecialArea = 1;
    }

    if (Client.inSpecialArea == 1 && worldX >= 3139 && worldX <= 3199 && worldY >= 3008
        && worldY <= 3062) {
      Client.inSpecialArea = 0;
    }

    // Puts back the camera values saved before shake, so code after this frame reads the unshaken
    // camera.
    CacheFiles.cameraX = savedCameraX;
    AsyncLoader.instanceCount = savedCameraHeight;
    MinimapDrawer.minimapCount = savedCameraY;
    ChatState.cameraPitch = savedPitch;
    DefaultKeys.cameraYaw = savedYaw;
    if (Client.loadingVisible) {
      ResourceLoader loader = WorldMapSectionType.cache;
      // The notice is hidden once the loader has nothing completed or queued; otherwise the
      // viewport is blanked and the message is shown over it.
      if (loader.completedCount + loader.queuedCount == 0) {
        Client.loadingVisible = false;
      }
    }

    if (Client.loadingVisible) {
      Canvas.fillRect(
          boundsX,
          boundsY,
          boundsWidth,
          boundsHeight,
          0);
      LoadingScreen.show("Loading - please wait.", false);
    }
  }

  /**
   * The key is cacheKey, or with an override id, that id in the low 16 bits with all higher bits
   * set. An unseen key gets idCounter: at 65534 the id is 65534 and the counter wraps to 0.
   */
  public final int getCacheId() {
    long key = this.cacheKey;
    if (overrideId != -1) {
      key = 0xFFFFFFFFFFFF0000L | (long) overrideId;
    }

    Long boxedKey = key;
    LruCache cache = EntityModel.longCache;
    Integer id = (Integer) cache.get(boxedKey);
    if (id == null) {
      id = idCounter++;
      cache.put(key, id);
      idCounter %= 65535;
    }

    return id;
  }

  /**
   * Null part or colour arrays are replaced by 12-slot arrays whose first 7 slots are filled by
   * MoveMode.assignSlot for the gender; bodyParts becomes the override id, and the cache key is
   * recomputed from the new arrays.
   */
  public final void setParts(
      int[] parts,
      int[] colors,
      int[] recolorIds,
      int gender,
      int bodyParts) {
    if (parts == null) {
      parts = new int[12];

      for (int slot = 0; slot < 7; ++slot) {
        MoveMode.assignSlot(gender, slot, parts);
      }
    }

    if (colors == null) {
      colors = new int[12];

      for (int slot = 0; slot < 7; ++slot) {
        MoveMode.assignSlot(gender, slot, colors);
      }
    }

    bodyPartIds = parts;
    this.colorIds = colors;
    this.recolors = recolorIds;
    this.gender = gender;
    overrideId = bodyParts;
    this.computeCacheKey();
  }

  /**
   * Returns null only when some part is still loading and no fallback model is cached; otherwise
   * the cached or freshly built model is copied or animated.
   */
  public final AnimatedModel getModel(
      Model2 primaryAnimation,
      int primaryFrame,
      Model2 secondaryAnimation,
      int secondaryFrame) {
    // The override path builds straight from the definition on every call and skips modelCache.
    if (overrideId != -1) {
      ObjectDefinition composite = Mode.loadDefinition(overrideId);
      AnimatedModel model = composite.buildSprite(
          primaryAnimation,
          primaryFrame,
          secondaryAnimation,
          secondaryFrame,
          null);
      return model;
    } else {
      long key = this.cacheKey;
      int[] equipment = this
          .colorIds;
      // An animation may force slot 5 and slot 3 parts; the copy keeps colorIds unchanged and the
      // key takes the id difference. Java masks int shift counts to 5 bits, so << 40 shifts by 8
      // and << 48 by 16: a difference of 10 adds 2560.
      if (primaryAnimation != null && (
          primaryAnimation.offsetY >= 0
              || primaryAnimation.offsetZ >= 0)) {
        equipment = new int[12];

        for (int slot = 0; slot < 12; ++slot) {
          equipment[slot] = this.colorIds[slot];
        }

        // The shift is done on int values, so it wraps before the widening.
        if (primaryAnimation.offsetY >= 0) {
          key += (long) (
              primaryAnimation.offsetY - this.colorIds[5] << 40);
          equipment[5] = primaryAnimation.offsetY;
        }

        if (primaryAnimation.offsetZ >= 0) {
          key += (long) (
              primaryAnimation.offsetZ - this.colorIds[3] << 48);
          equipment[3] = primaryAnimation.offsetZ;
        }
      }

      NodeCache cache = EntityModel.modelCache;
      AnimatedModel model = (AnimatedModel) cache.get(key);
      if (model == null) {
        boolean missing = false;
        // First pass only checks readiness, so no model is built while any kit or item file is
        // still missing.
        for (int slot = 0; slot < 12; ++slot) {
          int partId = equipment[slot];
          if (partId >= 256 && partId < 512) {
            TileData kit = WorkerTask2
                .loadTypeRecord(partId - 256);
            boolean ready = true;
            if (kit.offsets != null) {
              for (int part = 0; part
                  < kit.offsets.length; ++part) {
                if (!ItemDefinition.modelArchive
                    .isFileReady(
                        kit.offsets[part],
                        0)) {
                  ready = false;
                }
              }
            }

            if (!ready) {
              missing = true;
            }
          }

          if (partId >= 512) {
            partId -= 512;
            EntityDef item = LocLoader
                .loadLocType(partId);
            // Gender 1 reads the second set of three model ids; a first id of -1 means the item
            // has no model and counts as ready.
            int itemGender = this.gender;
            int model0 = item.sizeY;
            int model1 = item.sizeZ;
            int model2 = item.depth;
            if (itemGender == 1) {
              model0 = item.ambient;
              model1 = item.contrast;
              model2 = item.widthScale;
            }

            boolean ready = true;
            if (model0 == -1) {
              ready = true;
            } else {
              if (!EntityDef.modelLoader
                  .isFileReady(
                      model0,
                      0)) {
                ready = false;
              }

              if (model1 != -1 && !EntityDef.modelLoader
                  .isFileReady(model1, 0)) {
                ready = false;
              }

              if (model2 != -1 && !EntityDef.modelLoader
                  .isFileReady(model2, 0)) {
                ready = false;
              }
            }

            if (!ready) {
              missing = true;
            }
          }
        }

        if (missing) {
          // Falls back to the last model this instance built, so the character keeps its old look
          // until the new parts arrive.
          if (this.fallbackKey != -1L) {
            model = (AnimatedModel) cache.get(
                this.fallbackKey);
          }

          if (model == null) {
            return null;
          }
        }

        if (model == null) {
          int partCount = 0;
          Model3[] parts = new Model3[12];

          for (int slot = 0; slot
              < 12; ++slot) {
            int partId = equipment[slot];
            if (partId >= 256 && partId < 512) {
              TileData kit = WorkerTask2
                  .loadTypeRecord(partId - 256);
              int[] modelIds = kit.offsets;
              Model3 kitModel;
              if (modelIds != null) {
                int length = modelIds.length;
                Model3[] kitParts = new Model3[length];

                for (int part = 0; part
                    < kit.offsets.length; ++part) {
                  kitParts[part] = Model3.load(
                      kit.offsets[part], ItemDefinition.modelArchive);
                }

                if (length == 1) {
                  kitModel = kitParts[0];
                } else {
                  // Several kit models are merged into one; a single model is used as is.
                  kitModel = new Model3(kitParts, length);
                }

                if (kit.lumaBlock != null) {
                  for (int index = 0; index
                      < kit.lumaBlock.length; ++index) {
                    kitModel.recolor(
                        kit.lumaBlock[index],
                        kit.chromaBlockU[index]);
                  }
                }

                if (kit.chromaBlockV != null) {
                  for (int index = 0; index
                      < kit.chromaBlockV.length; ++index) {
                    kitModel.retexture(
                        kit.chromaBlockV[index],
                        kit.alphaBlock[index]);
                  }
                }
              } else {
                kitModel = null;
              }

              if (kitModel != null) {
                parts[partCount++] = kitModel;
              }
            }

            if (partId >= 512) {
              partId -= 512;
              EntityDef item = LocLoader
                  .loadLocType(partId);
              int itemGender = this.gender;
              int model0 = item.sizeY;
              int model1 = item.sizeZ;
              int model2 = item.depth;
              if (itemGender == 1) {
                model0 = item.ambient;
                model1 = item.contrast;
                model2 = item.widthScale;
              }

              Model3 itemModel;
              if (model0 == -1) {
                itemModel = null;
              } else {
                itemModel = Model3.load(
                    model0, EntityDef.modelLoader);
                // An item has up to three models, merged only when more than one is present; a -1
                // second id skips the third one too.
                if (model1 != -1) {
                  Model3 secondModel = Model3.load(model1,
                      EntityDef.modelLoader);
                  if (model2 != -1) {
                    Model3[] itemParts = new Model3[]{
                      itemModel,
                      secondModel,
                      Model3.load(
                          model2, EntityDef.modelLoader)
                    };
                    itemModel = new Model3(
                        itemParts, 3);
                  } else {
                    Model3[] itemParts = new Model3[]{
                      itemModel,
                      secondModel
                    };
                    itemModel = new Model3(itemParts,
                        2);
                  }
                }

                // Gender 0 shifts by elevation and gender 1 by tintColor, along Y only.
                if (itemGender == 0 && item.elevation != 0) {
                  itemModel.translate(
                      0, item.elevation, 0);
                }

                if (itemGender == 1 && item.tintColor != 0) {
                  itemModel.translate(
                      0, item.tintColor, 0);
                }

                if (item.colorFrom != null) {
                  for (int index = 0;
                       index
                           < item.colorFrom.length; ++index) {
                    itemModel.recolor(
                        item.colorFrom[index],
                        item.colorTo[index]);
                  }
                }

                if (item.textureFrom != null) {
                  for (int index = 0; index
                      < item.textureFrom.length; ++index) {
                    itemModel.retexture(
                        item.textureFrom[index],
                        item.textureTo[index]);
                  }
                }
              }

              if (itemModel != null) {
                if (this.recolorOverrides != null) {
                  ColorOverride override = this.recolorOverrides[slot];
                  if (override != null) {
                    // Override colours replace the item's target colours (colorTo), so they apply
                    // after the item's own recolour and only when the counts match.
                    if (override.colors != null
                        && item.colorFrom != null
                        && override.colors.length == item.colorTo.length) {
                      for (int index = 0; index
                          < item.colorFrom.length; ++index) {
                        itemModel.recolor(
                            item.colorTo[index],
                            override.colors[index]);
                      }
                    }

                    if (override.textures != null && item.textureFrom != null && item.textureTo.length == override.textures.length) {
                      for (int index = 0; index
                          < item.textureFrom.length; ++index) {
                        itemModel.retexture(
                            item.textureTo[index],
                            override.textures[index]);
                      }
                    }
                  }
                }

                parts[partCount++] = itemModel;
              }
            }
          }

          // Only the partCount filled entries are merged; slots without a model leave no gap.
          Model3 combined = new Model3(parts, partCount);

          // For each of the five recolour indices, replaces a fixed source colour with the chosen
          // palette entry, once from lookupTable and once from recolorTables; an index past the
          // palette's end leaves that colour unchanged.
          for (int index = 0; index
              < 5; ++index) {
            int paletteIndex = this
                .recolors[index];
            short[] palette = Orientation.lookupTable[index];
            if (paletteIndex < palette.length) {
              combined.recolor(
                  ComponentType.shortBuffers[index],
                  palette[paletteIndex]);
            }

            paletteIndex = this.recolors[index];
            palette = recolorTables[index];
            if (paletteIndex < palette.length) {
              combined.recolor(
                  CacheFileNames.recolorSources[index],
                  palette[paletteIndex]);
            }
          }

          model = combined.light(
              64, 850, -30, -50, -30);
          // Stored under the possibly animation-adjusted key, which also becomes the fallback for
          // later loads.
          cache.put(model, key);
          this.fallbackKey = key;
        }
      }

      // Without animations a copy is returned; one animation transforms by its frame, and two are
      // combined with both frames.
      if (primaryAnimation == null && secondaryAnimation == null) {
        return model.copy(true);
      } else {
        return primaryAnimation != null && secondaryAnimation != null ? primaryAnimation
            .combineWith(
                model,
                primaryFrame,
                secondaryAnimation,
                secondaryFrame) : (primaryAnimation != null ? primaryAnimation
            .transformByFrame(
                model, primaryFrame)
            : secondaryAnimation.transformByFrame(model, secondaryFrame));
      }
    }
  }

  /**
   * Recomputes the cache key from the current arrays; they are no longer null here, so no defaults
   * are filled in.
   */
  public final void reapply() {
    this
        .setParts(
            bodyPartIds, colorIds, recolors, gender, overrideId);
  }

  public final void computeCacheKey() {
    long previousKey = this.cacheKey;
    // Slots 5 and 9 are swapped while the key is built and swapped back at the end, so colorIds is
    // unchanged on return.
    int slotFive = this.colorIds[5];
    int slotNine = this.colorIds[5] = this.colorIds[9];
    this.colorIds[9] = slotFive;
    this.cacheKey = 0L;

    // Each slot adds its id minus 256 in a 4-bit field; slot 0 ends up shifted 44 + 15 + 1 = 60
    // bits, and values above 15 carry into the field of the slot before.
    for (int slot = 0; slot < 12; ++slot) {
      this.cacheKey <<= 4;
      int partId = this.colorIds[slot];
      if (partId >= 256) {
        partId -= 256;
        this.cacheKey += (long) partId;
      }
    }

    // Extra high bits of slots 0 and 1 are folded into the low bits.
    int firstPart = this.colorIds[0];
    if (firstPart >= 256) {
      this.cacheKey += (long) (firstPart - 256 >> 4);
    }

    int secondPart = this.colorIds[1];
    if (secondPart >= 256) {
      this.cacheKey += (long) (secondPart - 256 >> 8);
    }

    // Five recolour indices follow in 3-bit fields; values of 8 or more carry into the field
    // before.
    for (int index = 0; index < 5; ++index) {
      this.cacheKey <<= 3;
      this.cacheKey += (long) this.recolors[index];
    }

    long shifted = this.cacheKey << 1;
    // The first product is computed in int arithmetic before it is widened.
    long newKey = this.cacheKey = this.gender * -249993281 * -857831361L + shifted;
    this.colorIds[5] = slotFive;
    this.colorIds[9] = slotNine;
    // A changed non-zero key, or the dirty flag, evicts the model cached under the previous key
    // and frees its slot; the first key computed (previous 0) evicts nothing unless dirty is set.
    if (0L != previousKey && newKey != previousKey || this.dirty) {
      NodeCache cache = EntityModel.modelCache;
      LinkedNode node = (LinkedNode) ((NodeHashTable) cache.map).findNode(previousKey);
      if (node != null) {
        node.unlink();
        node.detach();
        ++cache.available;
      }
    }
  }

  /**
   * Leaves every field at its Java default, so animFrame is 0 rather than -1; overrideId is 0 here
   * and in the no-arg constructor until setParts runs.
   */
  public EntityModel(int variant) {}
}
