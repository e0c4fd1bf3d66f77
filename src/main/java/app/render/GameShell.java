/*
 * Drives the client's main loop on its own thread. run checks the reported Java vendor and
 * version, sizes the render target and calls onInit, then repeatedly waits on a frame clock. Each
 * pass runs tickGame once per elapsed tick and renderFrame once, then asks the activity to draw.
 * renderFrame tracks the frame rate, rebuilds the pixel grid on resize and draws what the current
 * gameState calls for: the title screen, loading text, or the in-game interface with its click
 * cross, menu and area sounds. When no full redraw is due, it then copies only the pending
 * rectangles. Errors are reported once through reportError, and a crash in the loop shuts down the
 * hooks and the request loader once per process.
 */
package app.render;

import app.render.AudioOutput;
import RegionLoader2.ClipRegion;
import RegionLoader2.GraphicsContext;
import app.render.ArrayCache;
import com.dralerex.mobile.DralerexActivity;
import app.render.Bounds;
import app.anim.Animation2;
import app.compat.bridge.TaggedHolder;
import app.font.FontTableReader;
import app.ui.LoggerConfig;
import timing.CycleCounter;

import java.util.ArrayList;

public abstract class GameShell implements Runnable {


   /**
    * Set by the first loadGame call; once it is non-null, later calls count as repeat attempts.
    */
   public static GameClient gameInstance;
   public static int loadAttempts = 0;
   /**
    * Passed to the frame clock's waitForTicks; run raises it to 5 on Sun or Apple runtimes that
    * pass the version check.
    */
   public static int tickRate = 1;
   /**
    * Frames per second over the last 32 frames, rounded to nearest and updated in renderFrame.
    */
   public static int frameRate = 0;
   public static int frameIndex = 0;
   /**
    * Starts high so the first ten frames each force a full redraw (500, 451, ... 59). After that
    * renderFrame keeps it in 2..51 and forces one every 50 frames.
    */
   public static int frameCounter = 500;
   /**
    * Ring of the last 32 frame start times, indexed by frameIndex. An entry stays 0 until first
    * written, which makes renderFrame skip the rate for the first 32 frames.
    */
   public static final long[] frameTimestamps = new long[32];
   /**
    * Same kind of ring for tick start times, indexed by CycleCounter.index.
    */
   public static final long[] cycleTimestamps = new long[32];
   public static final CharFilter drawCache;
   /**
    * Static, so the crash shutdown in run happens at most once per process even if several shells
    * fail.
    */
   public static boolean crashHandled = false;
   public static RequestThread loader;
   /**
    * Count returned by the last waitForTicks; run calls tickGame this many times before rendering
    * one frame.
    */
   public static int pendingTicks = 0;
   // Told about the running client; the activity reads it once the client is up.
   public static ShellCallback callback;


   public DralerexActivity activity;
   public LoggerConfig canvas;
   public boolean errorReported;
   public int canvasWidth;
   public int canvasHeight;
   public int maxWidth;
   public int maxHeight;
   public boolean fullscreen;
   public Animation2 surface;
   /**
    * Volatile because updateRenderTarget sets it while holding the shell's lock, while renderFrame
    * reads and clears it without that lock.
    */
   public volatile boolean needsRedraw;
   /**
    * Forces renderFrame to rebuild the pixel grid on the next frame even when the activity size
    * hasn't changed.
    */
   public boolean resizeRequested;
   public DataType inputHandler;


   /**
    * Copies the activity's size, clamped to at least 0, into the shared canvas dimensions and
    * points the shell at the activity's current surface.
    */
   public final synchronized void updateRenderTarget() {
      Attribute.canvasWidth = Math.max(this.activity.width, 0);
      Protocol.canvasHeight = Math.max(this.activity.height, 0);
      this.surface = DralerexActivity.surface;
      this.needsRedraw = true;
      int width = Attribute.canvasWidth;
      int height = Protocol.canvasHeight;
      // If the existing grid already matches the size, it is kept, and its renderer is drawn onto
      // the new surface so its contents carry over; otherwise a fresh grid is built. The grid's
      // width is compared through tileSize.
      if(ResourceHolder.instance != null && width == ResourceHolder.instance.tileSize && height == ResourceHolder.instance.height) {
         PixelGrid cache = ResourceHolder.instance;
         cache.sourceImage = this.surface;
         Animation2 surface = this.surface;
         GraphicsContext display = surface.getContext();


         // A failed draw is ignored; the grid is still attached and needsRedraw is already set.
         try {
            display.drawSurface((Animation2)cache.renderer);
         } catch (Exception e) {
         }
      } else {
         ResourceHolder.instance = new PixelGrid(Attribute.canvasWidth, Protocol.canvasHeight, this.surface, this.fullscreen);
      }

      long now = ObjectDef2.monotonicMillis();
   }

   public final void reportError(String msg) {
      // Only the first error of a shell is printed, e.g. "crash" prints error_game_crash. Later
      // messages are dropped, even different ones.
      if(!this.errorReported) {
         this.errorReported = true;
         System.out.println("error_game_".concat(msg));


      }
   }

   /**
    * Called once from run, after the render target is set and before the first tick.
    */
   public abstract void onInit();

   /**
    * Called once per clock tick, possibly several times before a single renderFrame.
    */
   public abstract void tickGame();

   /**
    * Called at most once, after the loop crashes; any exception it throws is swallowed.
    */
   public abstract void onShutdown();

   // The two account sign-ins that let the login screen offer its one-button login (screen 10).
   // Their services are hosts this build does not carry, so neither is offered.
   public boolean hasPrimaryOption() {
      return false;
   }

   public boolean hasSecondaryOption() {
      return false;
   }

   /**
    * Runs once per loop pass, after that pass's ticks and before the activity's drawFrame. It
    * reads the GameClient state that tickGame updates.
    */
   public final void renderFrame() {
      long now = ObjectDef2.monotonicMillis();
      long delta = frameTimestamps[frameIndex];
      frameTimestamps[frameIndex] = now;
      // + binds before &, so this is (frameIndex + 1) & 31, wrapping 31 back to 0. The slot just
      // read is therefore the one written 32 frames ago.
      frameIndex = frameIndex + 1 & 31;
      if(delta != 0L && now > delta) {
         // average rate over the last 32 frames
         int elapsed = (int)(now - delta);
         // Adding half of elapsed rounds 32000 / elapsed to the nearest integer: 32 frames over
         // 640 ms gives (320 + 32000) / 640 = 50 fps.
         frameRate = ((elapsed >> 1) + 32000) / elapsed;
      }

      int count = frameCounter++;
      if(count > 50) {
         frameCounter = count - 49;
         this.needsRedraw = true;
      }

      DralerexActivity shellActivity = GlyphRun.sharedSlot.activity;
      int width = shellActivity.width;
      int height = shellActivity.height;
      // Rebuilds when the activity's size changed or a resize was requested. Sizes are clamped to
      // at least 1, then the shared canvas is capped at maxWidth by maxHeight, e.g. a 2000 by 0
      // activity with a 1024 width cap gives a 1024 by 1 canvas.
      if(this.canvasWidth != width || this.canvasHeight != height || this.resizeRequested) {
         this.canvasWidth = Math.max(width, 0);
         this.canvasHeight = Math.max(height, 0);
         if(this.canvasWidth <= 0) {
            this.canvasWidth = 1;
         }

         if(this.canvasHeight <= 0) {
            this.canvasHeight = 1;
         }

         Attribute.canvasWidth = Math.min(this.canvasWidth, this.maxWidth);
         Protocol.canvasHeight = Math.min(this.canvasHeight, this.maxHeight);
         ResourceHolder.instance = new PixelGrid(Attribute.canvasWidth, Protocol.canvasHeight, this.surface, this.fullscreen);
         this.needsRedraw = true;
         now = ObjectDef2.monotonicMillis();
         // The root interface is laid out for the new canvas size only if its group loads now;
         // otherwise no relayout happens here.
         if(GameClient.rootInterface != -1) {
            int layoutWidth = Attribute.canvasWidth;
            int layoutHeight = Protocol.canvasHeight;
            DownloadChunk interfaceArchive = World.interfaceLoader.archive;
            if(World.interfaceLoader.loadGroup(GameClient.rootInterface)) {
               Config.collect(World.interfaceLoader.components[GameClient.rootInterface], -1, layoutWidth, layoutHeight, true);
            }
         }

         this.resizeRequested = false;
      }

      boolean dirtyAll = this.needsRedraw;
      boolean[] dirtyRects = GameClient.dirtyRects;
      // A full redraw marks the first 100 rectangle slots dirty, so the in-game pass redraws every
      // widget area and the rectangle copy at the end is skipped.
      if(dirtyAll) {
         for(int i = 0; i < 100; ++i) {
            dirtyRects[i] = true;
         }
      }

      int state = GameClient.gameState;
      boolean[] pendingRects = GameClient.pendingRects;
      if(state == 0) {
          int level = Logger2.level;
      } else if(state == 5) {
          // States 5, 10, 11, 20 and 50 all draw the same title screen.
          Config.drawTitleScreen(Fonts.regular, CacheFiles.titleBackground, SceneState.titleStage);
      } else if(state == 10 || state == 11) {
          Config.drawTitleScreen(Fonts.regular, CacheFiles.titleBackground, SceneState.titleStage);
      } else if(state == 20) {
          Config.drawTitleScreen(Fonts.regular, CacheFiles.titleBackground, SceneState.titleStage);
      } else if(state == 50) {
          Config.drawTitleScreen(Fonts.regular, CacheFiles.titleBackground, SceneState.titleStage);
      } else {
         String message;
         if(state == 25) {
            if(GameClient.loadingPhase == 1) {
               // The total is raised to match remaining so the percent can't go negative. Phase
               // one maps to 0..50, e.g. total 200 with 50 remaining gives (10000 - 2500) / 200 =
               // 37.
               if(GameClient.phaseOneRemaining > GameClient.phaseOneTotal) {
                  GameClient.phaseOneTotal = GameClient.phaseOneRemaining;
               }

               int percent = (GameClient.phaseOneTotal * 50 - GameClient.phaseOneRemaining * 50) / GameClient.phaseOneTotal;
               message = "Loading - please wait.<br>";
               message = message + " (" + percent + "%)";
               LoadingScreen.show(message, false);
            } else if(GameClient.loadingPhase == 2) {
               if(GameClient.phaseTwoRemaining > GameClient.phaseTwoTotal) {
                  GameClient.phaseTwoTotal = GameClient.phaseTwoRemaining;
               }

               // Phase two is offset by 50, so it covers 50..100.
               int percent = (GameClient.phaseTwoTotal * 50 - GameClient.phaseTwoRemaining * 50) / GameClient.phaseTwoTotal + 50;
               message = "Loading - please wait.<br>";
               message = message + " (" + percent + "%)";
               LoadingScreen.show(message, false);
            } else {
               LoadingScreen.show("Loading - please wait.", false);
            }
         } else if(state == 30) {
            if(GameClient.rootInterface != -1) {
               InterfaceProcessor.process(GameClient.rootInterface);
            }

            // Moves this frame's dirty flags into pendingRects, where they accumulate until
            // copied, records them in drawnRects and clears them for the next frame. Only the
            // first widgetCount slots, as left by the last draw, are visited.
            for(int i = 0; i < GameClient.widgetCount; ++i) {
               if(dirtyRects[i]) {
                  pendingRects[i] = true;
               }

               GameClient.drawnRects[i] = dirtyRects[i];
               dirtyRects[i] = false;
            }

            GameClient.frameTime = GameClient.cycle;
            if(GameClient.rootInterface != -1) {
               // Reset to 0 before the root interface is drawn; the later loops use whatever count
               // it holds afterwards.
               GameClient.widgetCount = 0;
               CacheFiles.drawInterface(GameClient.rootInterface, 0, 0, Attribute.canvasWidth, Protocol.canvasHeight, 0, 0, -1);
            }

            // The clip is reset to the full canvas so the cross and menu drawn below aren't
            // limited by an earlier clip.
            Canvas.clipLeft = 0;
            Canvas.clipTop = 0;
            Canvas.clipRight = Canvas.width;
            Canvas.clipBottom = Canvas.height;
            if(GameClient.crossVisible) {
               // The sprite is centred by offsetting 8 pixels. For example, clickFlags 250 picks
               // sprite 2 for type 1 and sprite 6 for type 2.
               if(GameClient.clickType == 1) {
                  // Type 1 uses the sprite at clickFlags / 100. Type 2 uses that index plus 4.
                  WorldSelectState.crossSprites[GameClient.clickFlags / 100].draw(GameClient.lastClickX - 8, GameClient.lastClickY - 8);
               }

               if(GameClient.clickType == 2) {
                  WorldSelectState.crossSprites[GameClient.clickFlags / 100 + 4].draw(GameClient.lastClickX - 8, GameClient.lastClickY - 8);
               }
            }

            if(GameClient.menuOpen) {
               int menuX = ArrayCache.menuX;
               int menuY = ArrayCache.lastVersion;
               int menuWidth = CacheFileNames.menuWidth;
               int menuHeight = DataType.menuHeight;
               // Draws the outer box in the border colour, a black header strip 26 high, and a
               // black outline around the option area starting 28 below the top.
               Canvas.fillRect(menuX, menuY, menuWidth, menuHeight, 6116423);
               Canvas.fillRect(menuX + 1, menuY + 1, menuWidth - 2, 26, 0);
               Canvas.drawRect(menuX + 1, menuY + 28, menuWidth - 2, menuHeight - 29, 0);
               Font titleFont = Fonts.regular;
               titleFont.drawString("Choose Option", menuX + 8, menuY + 17, 6116423, -1);
               int mouseX = DataType.mouseX;
               int mouseY = DataType.mouseY;

               // options are listed bottom-up, the hovered one highlighted
               for(int i = 0; i < GameClient.menuOptionCount; ++i) {
                  // Rows are counted from the bottom. With 3 options, i = 0 has rowY = menuY + 50,
                  // a hover band of y strictly between menuY + 72 and menuY + 98, a fill from
                  // menuY + 80 to menuY + 105 and a text baseline at menuY + 95.
                  int rowY = (GameClient.menuOptionCount - 1 - i) * 25 + menuY;
                  int textY = rowY + 45;
                  int color;
                  if(mouseX > menuX && mouseX < menuWidth + menuX && mouseY > rowY + 22 && mouseY < rowY + 48) {
                     Canvas.fillRect(menuX + 2, rowY + 30, menuWidth - 4, 25, 9405817);
                     color = 16776960;
                  } else {
                     // Rows that aren't hovered get a background only on even i, giving alternate
                     // stripes.
                     if(i % 2 == 0) {
                        Canvas.fillRect(menuX + 2, rowY + 30, menuWidth - 4, 25, 4735287);
                     }

                     color = 16777215;
                  }

                  Font optionFont = Fonts.regular;
                  String option;
                  if(i < 0) {
                     option = "";
                  } else {
                     // Shows "action target" when the target is non-empty, else the action alone.
                     option = GameClient.menuTargets[i].length() > 0 ? GameClient.menuActions[i] + " " + GameClient.menuTargets[i] : GameClient.menuActions[i];
                  }

                  optionFont.drawString(option, menuX + 8, textY, color, 0);
               }

               WidgetRenderer.markDirtyRegion(ArrayCache.menuX, ArrayCache.lastVersion, CacheFileNames.menuWidth, DataType.menuHeight);
            }

            int plane = SceneState.seed;
            Actor player = SessionData.viewState;
            int playerX = player.lastMouseX;
            int playerY = player.lastMouseY;
            int elapsed = GameClient.elapsedTicks;

            // start, adjust or stop the area sounds by their distance to the player
            for(ScriptOps emitter = (ScriptOps)ScriptOps.QUEUE.previousNode(); emitter != null; emitter = (ScriptOps)ScriptOps.QUEUE.nextNode()) {
               int soundId = emitter.currentStateId;
               if(soundId != -1 || emitter.stateData != null) {
                  int distance;
                  // Distance is to the emitter's box, not a point. On each axis it is how far the
                  // player lies outside the range (visibleCount..hoverIndex for x,
                  // selectedIndex..lastX for y), or 0 inside it; the two axes are summed.
                  if(playerX > emitter.hoverIndex) {
                     distance = playerX - emitter.hoverIndex;
                  } else if(playerX < emitter.visibleCount) {
                     distance = emitter.visibleCount - playerX;
                  } else {
                     distance = 0;
                  }

                  if(playerY > emitter.lastX) {
                     distance += playerY - emitter.lastX;
                  } else if(playerY < emitter.selectedIndex) {
                     distance += emitter.selectedIndex - playerY;
                  }

                  int range = emitter.lastY;
                  // Audible out to 64 beyond range. E.g. range 512, distance 320, volume 255:
                  // distance becomes 256 and scaledVolume = (512 - 256) * 255 / 512 = 127.
                  if(distance - 64 <= range) {
                     int volume = TileView.preferences.effectVolume;
                     // A different plane or a zero effect volume falls through to the removal
                     // below, stopping any sounds already playing.
                     if(volume != 0 && plane == emitter.scrollOffset) {
                        distance -= 64;
                        if(distance < 0) {
                           distance = 0;
                        }

                        int scaledVolume = (range - distance) * volume / range;
                        Oscillator loop = emitter.cachedView;
                        // The looping sound is created once, with loop count -1, and afterwards
                        // only its volume changes. setVolume takes the volume shifted left by 6
                        // and keeps the current pan, under the oscillator's lock.
                        if(loop == null) {
                           if(soundId >= 0) {
                              FontTableReader effect = FontTableReader.parseSynthData(Attribute.soundArchive, soundId, 0);
                              if(effect != null) {
                                 SampleBuffer samples = effect.build();
                                 samples.adjustRate(CacheFileNames.rateConverter);
                                 Oscillator created = Oscillator.create(samples, scaledVolume);
                                 created.setLoopCount(-1);
                                 AudioOutput.mixer.addNode(created);
                                 emitter.cachedView = created;
                              }
                           }
                        } else {
                           synchronized(loop) {
                              loop.setVolume(scaledVolume << 6, loop.getPan());
                           }
                        }

                        Oscillator active = emitter.activeView;
                        if(active == null) {
                           int[] ids = emitter.stateData;
                           // The countdown in stateFlags drops by the ticks since the last frame,
                           // but only while the id list is non-empty. When it reaches 0 or below,
                           // a random id plays once and the countdown resets to a random value
                           // from cameraX up to cameraY.
                           if(ids != null && ids.length > 0 && (emitter.stateFlags -= elapsed) <= 0) {
                              int index = (int)(Math.random() * emitter.stateData.length);
                              FontTableReader effect = FontTableReader.parseSynthData(Attribute.soundArchive, emitter.stateData[index], 0);
                              if(effect != null) {
                                 SampleBuffer samples = effect.build();
                                 samples.adjustRate(CacheFileNames.rateConverter);
                                 Oscillator created = Oscillator.create(samples, scaledVolume);
                                 created.setLoopCount(0);
                                 AudioOutput.mixer.addNode(created);
                                 emitter.activeView = created;
                                 emitter.stateFlags = emitter.cameraX + (int)(Math.random() * (emitter.cameraY - emitter.cameraX));
                              }
                           }

                           // continue skips the removal below, so the looping sound keeps playing.
                           continue;
                        }

                        synchronized(active) {
                           active.setVolume(scaledVolume << 6, active.getPan());
                        }

                        // Once the one-shot's previous link is null, the reference is dropped so a
                        // new random sound can be scheduled on a later frame.
                        if(emitter.activeView.previous == null) {
                           emitter.activeView = null;
                        }

                        continue;
                     }
                  }

                  // Out of range: both sounds are taken off the mixer and cleared, so they are
                  // created again if the player comes back.
                  if(emitter.cachedView != null) {
                     AudioOutput.mixer.removeNode(emitter.cachedView);
                     emitter.cachedView = null;
                  }

                  if(emitter.activeView != null) {
                     AudioOutput.mixer.removeNode(emitter.activeView);
                     emitter.activeView = null;
                  }
               }
            }

            // Cleared after the pass, so the next frame's countdowns subtract only ticks counted
            // from here on.
            GameClient.elapsedTicks = 0;
         } else if(state == 40) {
            LoadingScreen.show("Connection lost<br>Please wait - attempting to reestablish", false);
         } else if(state == 45) {
            LoadingScreen.show("Please wait...", false);
         }
      }

      int currentState = GameClient.gameState;
      // Partial update: each pending rectangle is copied from the grid's renderer onto its source
      // image, clipped to that rectangle. On a full redraw or with updates disabled, any other
      // state above 0 just discards the pending flags.
      if(currentState == 30 && !dirtyAll && !GameClient.rectUpdatesDisabled) {
         for(int i = 0; i < GameClient.widgetCount; ++i) {
            if(pendingRects[i]) {
               PixelGrid grid = ResourceHolder.instance;
               int areaX = GameClient.rectX[i];
               int areaY = GameClient.rectY[i];
               int areaWidth = GameClient.rectWidth[i];
               int areaHeight = GameClient.rectHeight[i];
               GraphicsContext item = ((Animation2)grid.sourceImage).getContext();

               try {
                  ClipRegion crop = null;
                  // The existing clip is saved, shifted back by the context's translation, so
                  // setClip can restore it after the rectangle draw.
                  if(item.clip != null) {
                     crop = new ClipRegion(item.clip);
                     crop.translate(-Math.round((float) item.translation.x), -Math.round((float) item.translation.y));
                  }

                  item.clipRect(new Bounds(areaX, areaY, areaWidth, areaHeight));
                  item.drawSurface((Animation2)grid.renderer);
                  item.setClip(crop);
               } catch (Exception ignored) {

               }

               // Cleared even when the copy threw, so a failed rectangle isn't retried.
               pendingRects[i] = false;
            }
         }
      } else if(currentState > 0) {
         for(int i = 0; i < GameClient.widgetCount; ++i) {
            pendingRects[i] = false;
         }
      }

      if(this.needsRedraw) {
         Attribute current = Attribute.instance;
      }

      this.needsRedraw = false;
   }

   /**
    * The first call registers this shell as the client, sets a 765 by 503 canvas and other startup
    * statics, and queues the shell on the request loader; it doesn't call run itself.
    */
   public final void loadGame() {
      try {
         if(gameInstance == null) {
            gameInstance = (GameClient) this;
            Attribute.canvasWidth = 765;
            Protocol.canvasHeight = 503;
            Component.startupValue = 218;
            TaggedHolder.mode = 1;
            WrappedException.client = (GameClient)this;
            if(loader == null) {
               loader = new RequestThread();
            }

            loader.enqueue(2, 1, this);
         } else if(++loadAttempts >= 3) {
            this.reportError("alreadyloaded");
         }
      } catch (Exception e) {
          e.printStackTrace();
         this.reportError("crash");
      }

   }

   @Override
   public final void run() {
      try {
         // On Sun or Apple runtimes, versions 1.1 through 1.5 and plain 1.6.0 are refused, and
         // 1.6.0_N is checked further.
         String device = RequestThread.vendor;
         if(device != null) {
            String vendor = device.toLowerCase();
            if(vendor.indexOf("sun") != -1 || vendor.indexOf("apple") != -1) {
               String version = RequestThread.version;
               if(version.equals("1.1") || version.startsWith("1.1.") || version.equals("1.2") || version.startsWith("1.2.") || version.equals("1.3") || version.startsWith("1.3.") || version.equals("1.4") || version.startsWith("1.4.") || version.equals("1.5") || version.startsWith("1.5.") || version.equals("1.6.0")) {
                  this.reportError("wrongjava");
                  return;
               }

               if(version.startsWith("1.6.0_")) {
                  int update;
                  // Scans the digit run after the 6-character prefix 1.6.0_, e.g. 07 in 1.6.0_07b,
                  // which is then checked and compared with 10.
                  for(update = 6; update < version.length() && Actor.isDigit(version.charAt(update)); ++update) {
                  }

                  String release = version.substring(6, update);
                  if(ComponentType.isBase36Integer(release) && TextUtil.parseInt(10, release) < 10) {
                     this.reportError("wrongjava");
                     return;
                  }
               }

               tickRate = 5;
            }
         }

         this.updateRenderTarget();
         this.onInit();
         ScriptOps4.frameTimer = WidgetRenderer.createClock();

         while(true) {
            // The returned count of ticks is run in full before one frame is drawn, so a slow
            // frame is followed by several ticks.
            pendingTicks = ScriptOps4.frameTimer.waitForTicks(tickRate);

            for(int i = 0; i < pendingTicks; ++i) {
               long cycleTime = ObjectDef2.monotonicMillis();
               int slot = CycleCounter.index;
               long previous = cycleTimestamps[slot];
               cycleTimestamps[slot] = cycleTime;
               // Same (index + 1) & 31 wrap as frameIndex: slot 31 is followed by 0.
               CycleCounter.index = slot + 1 & 31;
               // tickFlag is set under the shell's lock, the same one updateRenderTarget holds.
               synchronized(this) {
                   ComponentType.tickFlag = true;
               }

               this.tickGame();
            }

            this.renderFrame();
            GlyphRun.sharedSlot.activity.drawFrame();
         }
      } catch (Exception e) {
         // Any exception ends the loop: the crash is reported, then, once per process, onShutdown
         // runs and the loader is told to stop and is joined.
         e.printStackTrace();
         this.reportError("crash");
         synchronized(this) {
            if(!crashHandled) {
               crashHandled = true;

               try {
                  this.onShutdown();
               } catch (Exception ignored) {
               }

               RequestThread requestThread = loader;
               if(requestThread != null) {
                  try {
                     // stopped is set and waiters are woken under the loader's own lock; its
                     // thread is joined only after that lock is released.
                     synchronized(requestThread) {
                        requestThread.stopped = true;
                        requestThread.notifyAll();
                     }

                     try {
                        requestThread.thread.join();
                     } catch (InterruptedException ignored) {
                     }
                  } catch (Exception ignored) {
                  }
               }
            }

            return;
         }
      }
   }

   static {
      // drawCache starts with room for 3 rules, a flag array sized by the char 'p' (112 entries),
      // a count of 0 and two lists of capacity 100.
      CharFilter paddingCharacterLength = new CharFilter();
      paddingCharacterLength.rules = new FilterRule[3];
      paddingCharacterLength.flags = new boolean['p'];
      paddingCharacterLength.count = 0;
      paddingCharacterLength.primaryList = new ArrayList<>(100);
      paddingCharacterLength.secondaryList = new ArrayList<>(100);
      drawCache = paddingCharacterLength;
   }
}
