/*
 * Runs a block of script opcodes, handles title-screen input, and keeps the hitsplats, health bars
 * and spot effects of each instance. executeOpcode pops its arguments from the shared int stack
 * RegionLoader.spriteIds and pushes its results back onto it, or pushes strings onto
 * RegionLoader.labels; it reads exchange offers and the entry list held in ViewHelper.spriteCache.
 * processLoginInput reads the shared input state in DataType and GameClient.inputBuffer. While the
 * world list is open it handles only paging, sorting and world choice; otherwise it handles the
 * mute corner and load-task progress, and in game states 10 and 11 the screen chosen by
 * CacheDirectory.loginIndex. Each instance keeps four hitsplat slots in five parallel arrays
 * filled by addHitsplat, health bars in slotQueue filled by addHealthBar, and effects in
 * entryCache that setEffect writes and combineModels merges into a model.
 */
package app.render;

import app.compat.bridge.TaggedHolder;
import app.ui.ViewHelper;
import com.dralerex.mobile.DralerexActivity;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Abstract only because of isReady; everything else here is shared by all subclasses.
 */
public abstract class ClientState2 extends Model {

    public boolean connectionOpen = false;

    public int loginStage = 1;

    public int hoverIndex;

    public int selectedIndex;

    /**
     * The world fields from lastWorldId to currentWorldLocation start at -1, and the methods of
     * this class never read them; the world checks below use GameClient.currentWorldFlags instead.
     */
    public int lastWorldId = -1;

    public int nextWorldId = -1;

    public int selectedWorld = -1;

    public int pendingWorld = -1;

    public int worldLoadState = -1;

    public int worldPingState = -1;

    public int worldCount = -1;

    public int maxWorldCount = -1;

    public int currentWorld = -1;

    public int pageIndex;

    public int currentPlayerCount = -1;

    public int currentWorldType = -1;

    public int currentWorldFlags = -1;

    public int currentWorldRegion = -1;

    public int currentWorldSlot = -1;

    public int currentWorldLocation = -1;

    public String text = null;

    public boolean isPrivate = false;

    public int textTicks = 100;

    public int textMode = 0;

    public int textTimeout = 0;

    public int[] textIndices = null;

    /**
     * Next slot to try when a hitsplat slot has to be reused.
     */
    public byte inputMode = 0;

    /**
     * Hitsplat type per slot. Index i of slotKeys, slotTimes, slotCounts, slotFlags and slotExtras
     * together describes one hitsplat, and addHitsplat writes all five at the same index.
     */
    public final int[] slotKeys = new int[4];
    /**
     * Holds the hitsplat value (addHitsplat's value argument). Under comparison rule 1 it is also
     * compared to choose which active slot is overwritten.
     */
    public final int[] slotTimes = new int[4];
    /**
     * Cycle at which each of the four slots expires.
     */
    public final int[] slotCounts = new int[4];
    /**
     * Secondary hitsplat type per slot, from addHitsplat's secondaryType argument.
     */
    public final int[] slotFlags = new int[4];
    /**
     * Secondary hitsplat value per slot, from addHitsplat's secondaryValue argument.
     */
    public final int[] slotExtras = new int[4];

    /**
     * Holds health bar nodes (CacheNode2), with at most one per definition id and at most four in total.
     * addHealthBar keeps them in sortOrder position.
     */
    public final NodeList2 slotQueue = new NodeList2();

    public int focusedField = -1;

    public int pendingFaceDir = -1;

    public int hoveredField = -1;

    public int clickedField = -1;

    public int keyboardState = -1;

    public int animFrame = 0;

    public int animTicks = 0;

    public int animLoops = 0;

    public int cursorState = -1;
    public int cursorX = 0;
    public int cursorY = 0;

    public int cursorLayer = 0;
    public int cursorMode = 0;

    /**
     * Spot effects keyed by slot number. setEffect adds and removes them, and combineModels walks
     * them to build the merged model.
     */
    public final NodeHashTable entryCache = new NodeHashTable(4);

    /**
     * Number of effects in entryCache. setEffect keeps it in step on every add and remove, and
     * combineModels returns the model unchanged while it is zero.
     */
    public int entryCount = 0;
    public int lastCycle = 0;
    // The cycle the actor was last placed in the scene (a player gets its title line only then).
    public int lastUpdateTick;

    public int maxEntries = 200;

    public int lastMouseX;
    public int lastMouseY;

    public int frameCounter;

    public int lastActionId = -1;

    public int pendingActionId = -1;

    public int turnCounter = 0;

    public int scriptStackLimit = 32;

    public int dragStartX;
    public int dragStartY;
    public boolean filtered;
    public byte worldPlayerType;
    public byte worldRegion;
    public byte worldFlags;
    public byte worldFlagsMask;
    public int fontSize;
    public boolean loginPending;
    public int tickCounter;
    public int scrollOffsetX;
    public int scrollOffsetY;

    public int scriptStackTop = 0;

    /**
     * These three script arrays hold ten entries each. executeOpcode does not use them; it works
     * on the static stacks in RegionLoader.
     */
    public final int[] scriptIntStack = new int[10];

    public final int[] scriptIntSlots = new int[10];

    public final MoveMode[] scriptObjectStack = new MoveMode[10];

    public int scriptLocalDepth = 0;
    public int scriptArgDepth = 0;

    public int scriptTarget = -1;

    /**
     * Runs one client script opcode of the 3903-3939 group.
     *
     * @return {@code 2} if the opcode is not handled here, otherwise {@code 1}
     */
    public static int executeOpcode(int i) {
        // Every opcode pops its arguments by pre-decrementing ScriptState.stackPointer and pushes
        // by post-incrementing it. String results go to RegionLoader.labels at
        // CursorHelper.frameIndex instead. The popped offer index is used directly as an index
        // into GameClient.exchangeOffers, so it must lie inside that array.
        int offerIndex;
        int entryIndex;
        // Pushes 1 when bit 0x8 of the offer state is set, else 0. For example, state 0x0D gives 1
        // and state 0x05 gives 0.
        if (i == 3903) {
            offerIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            RegionLoader.spriteIds[ScriptState.stackPointer++] = (GameClient.exchangeOffers[offerIndex].state & 0x8) == 8 ? 1 : 0;
            return 1;
        }
        // Opcodes 3904 to 3908 each pop an offer index and push one field of that offer unchanged:
        // item id, unit price, total quantity, current quantity and current price.
        if (i == 3904) {
            offerIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.exchangeOffers[offerIndex].itemId;
            return 1;
        }
        if (i == 3905) {
            offerIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.exchangeOffers[offerIndex].unitPrice;
            return 1;
        }
        if (i == 3906) {
            offerIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.exchangeOffers[offerIndex].totalQuantity;
            return 1;
        }
        if (i == 3907) {
            offerIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.exchangeOffers[offerIndex].currentQuantity;
            return 1;
        }
        if (i == 3908) {
            offerIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.exchangeOffers[offerIndex].currentPrice;
            return 1;
        }
        // Opcodes 3910 to 3913 look only at the low three bits of the state (0..7), so the 0x8 bit
        // that 3903 reads has no effect on them. 3910 tests for 0, 3911 for 2, 3912 for 5 and 3913
        // for 1. With state 0x0A the status is 2, so only 3911 pushes 1.
        if (i == 3910) {
            offerIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            int status = GameClient.exchangeOffers[offerIndex].state & 0x7;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = status == 0 ? 1 : 0;
            return 1;
        }
        if (i == 3911) {
            offerIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            int status = GameClient.exchangeOffers[offerIndex].state & 0x7;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = status == 2 ? 1 : 0;
            return 1;
        }
        if (i == 3912) {
            offerIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            int status = GameClient.exchangeOffers[offerIndex].state & 0x7;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = status == 5 ? 1 : 0;
            return 1;
        }
        if (i == 3913) {
            offerIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            int status = GameClient.exchangeOffers[offerIndex].state & 0x7;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = status == 1 ? 1 : 0;
            return 1;
        }
        // Opcodes 3914, 3915, 3917 and 3918 pop one flag and sort the shared list with a fixed
        // SessionData mode. Only the exact value 1 counts as true. The flag is popped even when
        // spriteCache is null, which keeps the stack balanced, and 1 is still returned.
        if (i == 3914) {
            boolean reverse = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
            SessionData sessionData = ViewHelper.spriteCache;
            if (sessionData != null) {
                sessionData.sortList(SessionData.modeFirst, reverse);
            }
        } else if (i == 3915) {
            boolean reverse = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
            SessionData sessionData = ViewHelper.spriteCache;
            if (sessionData != null) {
                sessionData.sortList(SessionData.modeLast, reverse);
            }
        } else if (i == 3916) {
            // Pops two values at once. The deeper value is the reverse flag, and the top value
            // sets customSortOption.ascending before the sort. The option is changed only when the
            // list exists.
            ScriptState.stackPointer -= 2;
            boolean reverse = RegionLoader.spriteIds[ScriptState.stackPointer] == 1;
            boolean reverseSecondary = RegionLoader.spriteIds[ScriptState.stackPointer + 1] == 1;
            if (ViewHelper.spriteCache != null) {
                GameClient.customSortOption.ascending = reverseSecondary;
                ViewHelper.spriteCache.sortList(GameClient.customSortOption, reverse);
            }
        } else if (i == 3917) {
            boolean reverse = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
            SessionData sessionData = ViewHelper.spriteCache;
            if (sessionData != null) {
                sessionData.sortList(SessionData.modeDefault, reverse);
            }
        } else if (i == 3918) {
            boolean reverse = RegionLoader.spriteIds[--ScriptState.stackPointer] == 1;
            SessionData sessionData = ViewHelper.spriteCache;
            if (sessionData != null) {
                sessionData.sortList(SessionData.modeSecond, reverse);
            }
        } else if (i == 3919) {
            // Pushes the list size, or 0 when there is no list. Opcodes 3920 to 3926 read the list
            // without checks, so they need a non-null list and an index below this size.
            SessionData sessionData = ViewHelper.spriteCache;
            RegionLoader.spriteIds[ScriptState.stackPointer++] = (sessionData != null ? ((ArrayList) sessionData.data).size() : 0);
        } else if (i == 3920) {
            entryIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            MapEntry entry = (MapEntry) ((ArrayList) ViewHelper.spriteCache.data).get(entryIndex);
            RegionLoader.spriteIds[ScriptState.stackPointer++] = entry.level;
        } else if (i == 3921) {
            entryIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            MapEntry entry = (MapEntry) ((ArrayList) ViewHelper.spriteCache.data).get(entryIndex);
            RegionLoader.labels[CursorHelper.frameIndex++] = entry.title;
        } else if (i == 3922) {
            entryIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            MapEntry entry = (MapEntry) ((ArrayList) ViewHelper.spriteCache.data).get(entryIndex);
            RegionLoader.labels[CursorHelper.frameIndex++] = entry.group;
        } else if (i == 3923) {
            entryIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            MapEntry entry = (MapEntry) ((ArrayList) ViewHelper.spriteCache.data).get(entryIndex);
            // Elapsed milliseconds, taken as the current monotonic time minus TextUtil.timeOffset
            // minus the entry's players value. Minutes and seconds are zero-padded by printing
            // their tens and units digits separately; hours are not padded. For example, 3,723,000
            // ms gives hours 1; the remaining 123,000 gives minutes 2; the remaining 3,000 gives
            // seconds 3; the label is 1:02:03.
            long l = ObjectDef2.monotonicMillis() - TextUtil.timeOffset - entry.players;
            int hours = (int) (l / 3600000L);
            l -= (long) hours * 3600000L;
            int minutes = (int) (l / 60000L);
            l -= (long) minutes * 60000L;
            int seconds = (int) (l / 1000L);
            String string = hours + ":" + minutes / 10 + minutes % 10 + ":" + seconds / 10 + seconds % 10;
            RegionLoader.labels[CursorHelper.frameIndex++] = string;
        } else if (i == 3924) {
            entryIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            MapEntry entry = (MapEntry) ((ArrayList) ViewHelper.spriteCache.data).get(entryIndex);
            // Opcodes 3924 to 3926 push the index, x and y fields of the entry's settings object.
            RegionLoader.spriteIds[ScriptState.stackPointer++] = entry.settings.index;
        } else if (i == 3925) {
            entryIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            MapEntry entry = (MapEntry) ((ArrayList) ViewHelper.spriteCache.data).get(entryIndex);
            RegionLoader.spriteIds[ScriptState.stackPointer++] = entry.settings.x;
        } else if (i == 3926) {
            entryIndex = RegionLoader.spriteIds[--ScriptState.stackPointer];
            MapEntry entry = (MapEntry) ((ArrayList) ViewHelper.spriteCache.data).get(entryIndex);
            RegionLoader.spriteIds[ScriptState.stackPointer++] = entry.settings.y;
        } else if (i == 3939) {
            // Stands apart from the offer and list opcodes: it pops a loc id and pushes 1 when
            // LocLoader's loc type for that id is interactive.
            int locId = RegionLoader.spriteIds[--ScriptState.stackPointer];
            RegionLoader.spriteIds[ScriptState.stackPointer++] = LocLoader.loadLocType(locId).interactive ? 1 : 0;
        } else {
            // Any opcode not matched above returns 2 and leaves the stack untouched. This includes
            // numbers inside 3903..3939 that have no branch, such as 3909 or 3930.
            return 2;
        }
        return 1;
    }

    /**
     * Handles the title-screen input for one call. The world-list branch returns before any other
     * handling, so while the list is open the mute corner, load tracking and login screens get no
     * input. The two fonts are used only to find clickable links inside rendered text, on screens
     * 3 and 12.
     */
    public static void processLoginInput(Font primaryFont, Font secondaryFont) {
        if (CacheDirectory.worldSelectOpen) {
            // Starts true but is read only after the world-row branch recomputes it.
            boolean changeServer = true;
            InputBuffer keys = GameClient.inputBuffer;
            // Key events are drained before any click is handled. Code 13 closes the list at once.
            // Codes 96 and 97 move the page back and forward, but only while the matching arrow
            // sprite is loaded (BitMasks.cache for back, CallbackTask.sharedHolder for forward),
            // and never below 0 or above worldPageCount.
            while (keys.nextEvent()) {
                int keyCode = keys.currentCode;
                if (keyCode == 13) {
                    CacheDirectory.worldSelectOpen = false;
                    // Closing the list repaints the title: the background at 0, its mirrored half
                    // from originX+382, and the logo centred on x originX+382 at y 18. The same
                    // three draws follow every path that closes the list.
                    CacheFiles.titleBackground.drawAt(0, 0);
                    CacheDirectory.titleBackgroundMirrored.drawAt(CacheDirectory.originX + 382, 0);
                    CacheDirectory.logo.drawAt(CacheDirectory.originX + 382 - CacheDirectory.logo.width / 2, 18);
                    return;
                }

                if (keyCode == 96) {
                    if (CacheDirectory.worldPage > 0 && BitMasks.cache != null) {
                        --CacheDirectory.worldPage;
                    }
                } else if (keyCode == 97 && CacheDirectory.worldPage < CacheDirectory.worldPageCount && CallbackTask.sharedHolder != null) {
                    ++CacheDirectory.worldPage;
                }
            }

            // Only a click (type 1), or a tap (type 4) while taps are enabled, goes further; any
            // other type ends the call here.
            int clickType = DataType.clickType;
            if (clickType != 1 && (Actor2.tapDisabled || clickType != 4)) {
                return;
            }

            // There are four sort columns, starting 280, 390, 500 and 610 px right of originX,
            // 110 px apart. Each has a 15 px arrow (x..x+14) that calls sortWorlds(column, 0) and
            // a 66 px label (x+15..x+80) that calls sortWorlds(column, 1). Clicks in the gaps,
            // such as 361..389, fall through. All use y 4..18.
            int x = CacheDirectory.originX;
            int clickX = DataType.clickX;
            if (clickX >= x + 280 && clickX <= x + 294 && DataType.clickY >= 4 && DataType.clickY <= 18) {
                RequestScheduler.sortWorlds(0, 0);
                return;
            }

            if (clickX >= x + 295 && clickX <= x + 360 && DataType.clickY >= 4 && DataType.clickY <= 18) {
                RequestScheduler.sortWorlds(0, 1);
                return;
            }

            if (clickX >= x + 390 && clickX <= x + 404 && DataType.clickY >= 4 && DataType.clickY <= 18) {
                RequestScheduler.sortWorlds(1, 0);
                return;
            }

            if (clickX >= x + 405 && clickX <= x + 470 && DataType.clickY >= 4 && DataType.clickY <= 18) {
                RequestScheduler.sortWorlds(1, 1);
                return;
            }

            if (clickX >= x + 500 && clickX <= x + 514 && DataType.clickY >= 4 && DataType.clickY <= 18) {
                RequestScheduler.sortWorlds(2, 0);
                return;
            }

            if (clickX >= x + 515 && clickX <= x + 580 && DataType.clickY >= 4 && DataType.clickY <= 18) {
                RequestScheduler.sortWorlds(2, 1);
                return;
            }

            if (clickX >= x + 610 && clickX <= x + 624 && DataType.clickY >= 4 && DataType.clickY <= 18) {
                RequestScheduler.sortWorlds(3, 0);
                return;
            }

            if (clickX >= x + 625 && clickX <= x + 690 && DataType.clickY >= 4 && DataType.clickY <= 18) {
                RequestScheduler.sortWorlds(3, 1);
                return;
            }

            // The close button spans x originX+708..758 and y 4..20, two pixels taller than the
            // sort headers.
            if (clickX >= x + 708 && DataType.clickY >= 4 && clickX <= x + 758 && DataType.clickY <= 20) {
                CacheDirectory.worldSelectOpen = false;
                CacheFiles.titleBackground.drawAt(0, 0);
                CacheDirectory.titleBackgroundMirrored.drawAt(CacheDirectory.originX + 382, 0);
                CacheDirectory.logo.drawAt(CacheDirectory.originX + 382 - CacheDirectory.logo.width / 2, 18);
                return;
            }

            // selectedIndex is -1 when no row is under the pointer.
            if (CacheDirectory.selectedIndex != -1) {
                ScriptCommands world = SceneHelper.overlays[CacheDirectory.selectedIndex];
                int flags = world.flags;
                // Flag bit 0x10000 on the chosen world overwrites its label before changeWorld
                // runs.
                if ((0x10000 & flags) != 0) {
                    world.label = "beta";
                }

                int currentFlags = GameClient.currentWorldFlags;
                // Equal flags never lead to a restart. Otherwise a restart happens only when the
                // two beta tests differ: the current flags are tested with toFlagMask(17), the
                // target flags with 0x10000.
                if (flags != currentFlags) {
                    boolean currentIsBeta = (ViewHelper.toFlagMask(17) & currentFlags) != 0;
                    boolean targetIsBeta = (world.flags & 0x10000) != 0;
                    // a restart is only needed when switching between beta and normal worlds
                    changeServer = currentIsBeta && !targetIsBeta || !currentIsBeta && targetIsBeta;
                } else {
                    changeServer = false;
                }

                // changeWorld runs whether or not a restart follows; the restart comes after the
                // close and redraw.
                CacheFiles.changeWorld(world);
                CacheDirectory.worldSelectOpen = false;
                CacheFiles.titleBackground.drawAt(0, 0);
                CacheDirectory.titleBackgroundMirrored.drawAt(CacheDirectory.originX + 382, 0);
                CacheDirectory.logo.drawAt(CacheDirectory.originX + 382 - CacheDirectory.logo.width / 2, 18);
                if (changeServer) {
                    ConfigDefinition.restart();
                }

                return;
            }

            // The back arrow covers x 0 to its sprite width, and the forward arrow covers
            // screenWidth minus its width minus 5 up to screenWidth. Both take y within 50 px of
            // the canvas middle, so a canvasHeight of 500 gives y 200..300.
            if (CacheDirectory.worldPage > 0) {
                ModelSprite leftArrow = BitMasks.cache;
                if (leftArrow != null && DataType.clickX >= 0 && DataType.clickX <= leftArrow.width && DataType.clickY >= Protocol.canvasHeight / 2 - 50 && DataType.clickY <= Protocol.canvasHeight / 2 + 50) {
                    --CacheDirectory.worldPage;
                }
            }

            if (CacheDirectory.worldPage < CacheDirectory.worldPageCount && CallbackTask.sharedHolder != null && DataType.clickX >= SortOrder.screenWidth - CallbackTask.sharedHolder.width - 5 && DataType.clickX <= SortOrder.screenWidth && DataType.clickY >= Protocol.canvasHeight / 2 - 50 && DataType.clickY <= Protocol.canvasHeight / 2 + 50) {
                ++CacheDirectory.worldPage;
            }
            // This return keeps every other handler idle while the list is open.
            return;
        }

        // This is the mute corner: x at least originX+715 and y at least 453. It reacts only to a
        // fresh click with no button held, and it runs before the game-state check.
        if (DataType.clickType == 1 && DataType.heldButton == 0 && DataType.clickX >= CacheDirectory.originX + 715 && DataType.clickY >= 453) {
            // The flipped flag is saved before the branch reads it, so the branch sees the new
            // value: false means sound was just turned on and a music request from
            // ValueType.registry is queued. readySlots is cleared in both cases.
            TileView.preferences.muted ^= true;
            SpriteBank.saveState();
            if (!TileView.preferences.muted) {
                ArrayList list = new ArrayList<>();
                list.add(new MusicTrack(ValueType.registry));
                RequestScheduler.scheduleRequests(list, 0, 0, 0, 100, false);
            } else {
                MapRegion2.initScene(0, 0);
            }

            CacheRegistry2.readySlots.clear();
        }

        // Game state 5 skips load tracking and all login screens, so only the mute corner reacts
        // then.
        if (GameClient.gameState != 5) {
            // -1 marks fadeStartTime as unset. The first call sets it to one second after the
            // current monotonic time.
            if (-1L == CacheDirectory.fadeStartTime) {
                CacheDirectory.fadeStartTime = ObjectDef2.monotonicMillis() + 1000L;
            }

            long now = ObjectDef2.monotonicMillis();
            boolean tasksPending = false;
            // loadTaskIndex only moves forward. Completed tasks are skipped, and the scan stops at
            // the first incomplete one, which is checked again on the next call. A null list, or
            // an index already at the end, leaves tasksPending false.
            ArrayList tasks = GameClient.loadTasks;
            if (tasks != null && GameClient.loadTaskIndex < tasks.size()) {
                while (GameClient.loadTaskIndex < GameClient.loadTasks.size()) {
                    if (!((LoadTask) GameClient.loadTasks.get(GameClient.loadTaskIndex)).isComplete()) {
                        tasksPending = true;
                        break;
                    }
                    GameClient.loadTaskIndex++;
                }
            }

            // loadCompleteTime is set once, on the first call with nothing pending, and
            // fadeStartTime becomes the later of its own value and now. For example, a first call
            // at 5000 ms sets the fade to 6000. If loading then finishes at 5400, the fade stays
            // at 6000; if it finishes at 7000, the fade moves to 7000.
            if (!tasksPending && CacheDirectory.loadCompleteTime == -1L) {
                CacheDirectory.loadCompleteTime = now;
                if (now > CacheDirectory.fadeStartTime) {
                    CacheDirectory.fadeStartTime = CacheDirectory.loadCompleteTime;
                }
            }

            int gameState = GameClient.gameState;
            // Only game states 10 and 11 reach the login screens below.
            if (gameState == 10 || gameState == 11) {
                // The world-list button exists only for the default login type. A click on it ends
                // the call whether or not loadWorldList succeeds. A pending
                // Locale2.worldSelectRequest also opens the list but does not end the call.
                if (LoginConfig.loginType == SortOrder.defaultLoginType) {
                    if (DataType.clickType == 1 && DataType.heldButton == 0) {
                        int x = CacheDirectory.originX;
                        // The button is 100 x 35 px, anchored 50 px above the bottom of the
                        // activity and 5 px right of originX.
                        int y = (short) (GameClient.gameInstance.activity.height - 50);
                        if (DataType.clickX >= x + 5 && DataType.clickX <= x + 105 && DataType.clickY >= y && DataType.clickY <= y + 35) {
                            // The page state is reset only when loadWorldList returns true;
                            // otherwise the list stays closed.
                            if (CacheFiles.loadWorldList()) {
                                CacheDirectory.worldSelectOpen = true;
                                CacheDirectory.worldPage = 0;
                                CacheDirectory.worldPageCount = 0;
                            }
                            return;
                        }
                    }

                    if (Locale2.worldSelectRequest != null && CacheFiles.loadWorldList()) {
                        CacheDirectory.worldSelectOpen = true;
                        CacheDirectory.worldPage = 0;
                        CacheDirectory.worldPageCount = 0;
                    }
                }

                // Normalises input so the screens below only need to test clickType == 1. A hover
                // (type 0) takes the current mouse position, a tap (4) counts as a click unless
                // taps are disabled, type 2 counts as a click, and any held button cancels the
                // click. For example, type 2 with heldButton 0 becomes 1, while type 1 with a
                // button held becomes 0; hover-based state such as the checkbox highlights still
                // updates.
                int clickType = DataType.clickType;
                int clickX = DataType.clickX;
                int clickY = DataType.clickY;
                if (clickType == 0) {
                    clickX = DataType.mouseX;
                    clickY = DataType.mouseY;
                }

                if (!Actor2.tapDisabled && clickType == 4) {
                    clickType = 1;
                }

                if (clickType == 2) {
                    clickType = 1;
                }

                if (DataType.heldButton != 0) {
                    clickType = 0;
                }

                InputBuffer keys = GameClient.inputBuffer;
                // loginIndex chooses the screen, and each branch handles its own keys and buttons.
                // Most buttons are hit boxes from x to x+150 and from 20 px above to 20 px below a
                // row y that is offset from loginBoxY. The (short) cast keeps only the low 16 bits
                // of that row.
                int loginIndex = CacheDirectory.loginIndex;
                if (loginIndex == 0) {
                    // Screen 0 drains every pending key event and records whether any had code 84;
                    // that key then acts like the right-hand button.
                    boolean enterPressed = false;

                    while (keys.nextEvent()) {
                        if (keys.currentCode == 84) {
                            enterPressed = true;
                        }
                    }

                    int centerX = VarEntry.centerX;
                    short buttonY = (short) (CacheDirectory.loginBoxY + 291);
                    // The left button only opens a web page, and the call goes on. With neither a
                    // right-button click nor key 84 the call ends here.
                    if (clickType == 1 && clickX >= centerX - 155 && clickX <= centerX - 5 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        CacheNode2.openUrl("http://203.0.113.10/", true);
                    }

                    boolean continueClicked = clickType == 1 && clickX >= centerX + 5 && clickX <= centerX + 155 && clickY >= buttonY - 20 && clickY <= buttonY + 20;
                    if (!continueClicked && !enterPressed) {
                        return;
                    }

                    // The world's flags choose a warning, and the first match wins:
                    // toFlagMask(26), then toFlagMask(3) (with a stronger text when toFlagMask(11)
                    // is also set), then toFlagMask(11) alone. Each warning fills the message
                    // lines and switches to mode 1. A world that matches none goes straight to
                    // showLoginScreen(false).
                    if ((GameClient.currentWorldFlags & ViewHelper.toFlagMask(26)) != 0) {
                        CacheDirectory.messageTitle = "";
                        CacheDirectory.messageLine1 = "This is a <col=00ffff>Beta<col=ffffff> world.";
                        CacheDirectory.messageLine2 = "Your normal account will not be affected.";
                        CacheDirectory.messageLine3 = "";
                        ItemSorter.setMode(1);
                        VarEntry.refreshState();
                    } else if ((GameClient.currentWorldFlags & ViewHelper.toFlagMask(3)) != 0) {
                        if ((GameClient.currentWorldFlags & ViewHelper.toFlagMask(11)) != 0) {
                            CacheDirectory.messageLine1 = "This is a <col=ffff00>High Risk <col=ff0000>PvP<col=ffffff> world.";
                            CacheDirectory.messageLine2 = "Players can attack each other almost everywhere";
                            CacheDirectory.messageLine3 = "and the Protect Item prayer won't work.";
                        } else {
                            CacheDirectory.messageLine1 = "This is a <col=ff0000>PvP<col=ffffff> world.";
                            CacheDirectory.messageLine2 = "Players can attack each other";
                            CacheDirectory.messageLine3 = "almost everywhere.";
                        }

                        CacheDirectory.messageTitle = "Warning!";
                        ItemSorter.setMode(1);
                        VarEntry.refreshState();
                    } else if ((GameClient.currentWorldFlags & ViewHelper.toFlagMask(11)) != 0) {
                        CacheDirectory.messageLine1 = "This is a <col=ffff00>High Risk<col=ffffff> world.";
                        CacheDirectory.messageLine2 = "The Protect Item prayer will";
                        CacheDirectory.messageLine3 = "not work on this world.";
                        CacheDirectory.messageTitle = "Warning!";
                        ItemSorter.setMode(1);
                        VarEntry.refreshState();
                    } else {
                        Mode.showLoginScreen(false);
                    }
                } else if (loginIndex == 1) {
                    // Screen 1: key 84 and the left button both call showLoginScreen(false), and
                    // key 13 and the right button both return to mode 0.
                    while (keys.nextEvent()) {
                        int keyCode = keys.currentCode;
                        if (keyCode == 84) {
                            Mode.showLoginScreen(false);
                        } else if (keyCode == 13) {
                            ItemSorter.setMode(0);
                        }
                    }

                    short buttonY = (short) (CacheDirectory.loginBoxY + 321);
                    if (clickType == 1 && clickX >= VarEntry.centerX - 155 && clickX <= VarEntry.centerX - 5 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        Mode.showLoginScreen(false);
                    }

                    if (clickType == 1 && clickX >= VarEntry.centerX + 5 && clickX <= VarEntry.centerX + 155 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        ItemSorter.setMode(0);
                    }
                } else if (loginIndex == 2) {
                    // Screen 2, username and password. The field bands have no x test, so a click
                    // anywhere across the screen at y fieldsY+20..53 focuses field 0 and at
                    // fieldsY+55..88 focuses field 1; y fieldsY+54 hits neither. Each focus also
                    // shows the on-screen keyboard.
                    int fieldsY = (short) (CacheDirectory.loginBoxY + 201);
                    if (clickType == 1 && clickY >= fieldsY + 20 && clickY < fieldsY + 54) {
                        CacheDirectory.currentField = 0;
                        GameClient.gameInstance.activity.showKeyboard();
                    }

                    if (clickType == 1 && clickY >= fieldsY + 55 && clickY < fieldsY + 89) {
                        CacheDirectory.currentField = 1;
                        GameClient.gameInstance.activity.showKeyboard();
                    }

                    short linkY = (short) (CacheDirectory.loginBoxY + 361);
                    Widget2 recoveryLink = CacheDirectory.recoveryLink;
                    if (recoveryLink != null) {
                        int halfWidth = recoveryLink.width / 2;
                        // The x test reduces to recoveryLink.x .. recoveryLink.x + 2 * (width /
                        // 2), which is the width rounded down to even. For example, x 100 and
                        // width 61 give 100..160. The y band is the 15 px just above linkY.
                        if (clickType == 1 && clickX >= (recoveryLink.x + halfWidth) - halfWidth && clickX <= halfWidth + (recoveryLink.x + halfWidth) && clickY >= linkY - 15 && clickY < linkY) {
                            CacheNode2.openUrl("http://203.0.113.10/", true);
                        }
                    }

                    int centerX = VarEntry.centerX;
                    int buttonY = (short) (CacheDirectory.loginBoxY + 321);
                    // The left button hands off to submitLogin and ends the call, so the
                    // checkboxes and typed keys of this call are not processed.
                    if (clickType == 1 && clickX >= centerX - 155 && clickX <= centerX - 5 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        ColorPalette2.submitLogin();
                        return;
                    }

                    int boxX = CacheDirectory.loginBoxX;
                    // The right button and key 13 both return to mode 0. They clear the username,
                    // password, auth code and PIN text and set pinOptionChecked.
                    if (clickType == 1 && clickX >= boxX + 185 && clickX <= boxX + 335 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        ItemSorter.setMode(0);
                        CacheDirectory.username = "";
                        CacheDirectory.password = "";
                        Archive2.authCode = 0;
                        PinInput.text = "";
                        CacheDirectory.pinOptionChecked = true;
                    }

                    int leftCheckboxX = VarEntry.centerX - 117;
                    short checkboxY = (short) (CacheDirectory.loginBoxY + 267);
                    // Both hover flags are recomputed on every call from the pointer, so they also
                    // follow a pointer that is only hovering. Each box is radioButtonOffset wide
                    // and checkboxHeight tall.
                    CacheDirectory.leftCheckboxHovered = clickX >= leftCheckboxX && clickX < leftCheckboxX + MessageFactory.radioButtonOffset && clickY >= checkboxY && clickY < checkboxY + Component.checkboxHeight;
                    if (clickType == 1 && CacheDirectory.leftCheckboxHovered) {
                        // Turning remember-username off also drops the stored name, but saves only
                        // when a name was stored.
                        GameClient.rememberUsername = !GameClient.rememberUsername;
                        if (!GameClient.rememberUsername && TileView.preferences.getName() != null) {
                            TileView.preferences.name = null;
                            SpriteBank.saveState();
                        }
                    }

                    int rightCheckboxX = VarEntry.centerX + 24;
                    checkboxY = (short) (CacheDirectory.loginBoxY + 267);
                    CacheDirectory.rightCheckboxHovered = clickX >= rightCheckboxX && clickX < rightCheckboxX + MessageFactory.radioButtonOffset && clickY >= checkboxY && clickY < checkboxY + Component.checkboxHeight;
                    if (clickType == 1 && CacheDirectory.rightCheckboxHovered) {
                        UserPreferences preferences = TileView.preferences;
                        // Turning this option off clears both the typed username and the stored
                        // name. saveState runs once for the toggle and once more for the clear.
                        preferences.enabled = !preferences.isEnabled();
                        SpriteBank.saveState();
                        if (!TileView.preferences.isEnabled()) {
                            CacheDirectory.username = "";
                            TileView.preferences.name = null;
                            SpriteBank.saveState();
                            VarEntry.refreshState();
                        }
                    }

                    // Key events are read after the clicks. Key 13 resets as the right button
                    // does; every other event goes to the focused field.
                    while (keys.nextEvent()) {
                        if (keys.currentCode == 13) {
                            ItemSorter.setMode(0);
                            CacheDirectory.username = "";
                            CacheDirectory.password = "";
                            Archive2.authCode = 0;
                            PinInput.text = "";
                            CacheDirectory.pinOptionChecked = true;
                        } else {
                            if (CacheDirectory.currentField == 0) {
                                char typed = keys.currentChar;

                                for (int index = 0; index < "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00ef\u00bf\u00bd$%^&*()-_=+[{]};:'@#~,<.>/?\\| ".length() && typed != "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00ef\u00bf\u00bd$%^&*()-_=+[{]};:'@#~,<.>/?\\| ".charAt(index); ++index) {
                                }

                                // Key 85 sends a non-empty username to trimSuffix(1, 0, ...), and
                                // keys 84 and 80 move focus to the password field. A character is
                                // appended only if it occurs in the allowed-character string and
                                // the username is shorter than 320 chars.
                                if (keys.currentCode == 85 && CacheDirectory.username.length() > 0) {
                                    CacheDirectory.username = ViewHelper.trimSuffix(1, 0, CacheDirectory.username);
                                }

                                if (keys.currentCode == 84 || keys.currentCode == 80) {
                                    CacheDirectory.currentField = 1;
                                }

                                if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00ef\u00bf\u00bd$%^&*()-_=+[{]};:'@#~,<.>/?\\| ".indexOf(keys.currentChar) != -1) {
                                    if (CacheDirectory.username.length() < 320) {
                                        CacheDirectory.username = CacheDirectory.username + keys.currentChar;
                                    }
                                }
                            } else if (CacheDirectory.currentField == 1) {
                                // In the password field, key 85 goes to trimSuffix. Keys 84 and 80
                                // both move focus back to the username, but only 84 submits. It
                                // trims the username and needs both fields non-empty, then shows
                                // the connecting message, calls updateMode(false), moves to game
                                // state 20 and hides the keyboard.
                                if (keys.currentCode == 85 && CacheDirectory.password.length() > 0) {
                                    CacheDirectory.password = ViewHelper.trimSuffix(1, 0, CacheDirectory.password);
                                } else if (keys.currentCode == 84 || keys.currentCode == 80) {
                                    CacheDirectory.currentField = 0;
                                    if (keys.currentCode == 84) {
                                        CacheDirectory.username = CacheDirectory.username.trim();
                                        if (CacheDirectory.username.length() == 0) {
                                            AsyncModelLoader.setVersionLabels("", "Please enter your email address.", "");
                                            return;
                                        }

                                        if (CacheDirectory.password.length() == 0) {
                                            AsyncModelLoader.setVersionLabels("", "Please enter your password.", "");
                                            return;
                                        }

                                        AsyncModelLoader.setVersionLabels("", "Connecting to server...", "");
                                        Mode.updateMode(false);
                                        MapZone2.setGameState(20);
                                        GameClient.gameInstance.activity.hideKeyboard();
                                        return;
                                    }
                                }

                                // An event with code 67 is skipped while key 82 or 87 is held, so
                                // that combination never adds a character.
                                if ((keys.isDown(82) || keys.isDown(87)) && keys.currentCode == 67) {
                                    continue;
                                }

                                // A password character must pass both isValidKeyChar and the
                                // allowed-character string, and the password stops growing at 20
                                // chars, far below the 320 allowed for the username.
                                if (TaggedHolder.isValidKeyChar(keys.currentChar)
                                        && "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00ef\u00bf\u00bd$%^&*()-_=+[{]};:'@#~,<.>/?\\| ".indexOf(keys.currentChar) != -1
                                        && CacheDirectory.password.length() < 20) {
                                    CacheDirectory.password = CacheDirectory.password + keys.currentChar;
                                }
                            }
                        }
                    }
                } else if (loginIndex == 3) {
                    // Screen 3: the link bounds come from the font laying out the message at the
                    // box position, so the hit area follows the rendered text.
                    Widget2 launcherLink = primaryFont.findSubstringBounds("need to log in using the <u=ffd200><col=ffd200>Jagex Launcher</col></u> instead.", 25, 46, CacheDirectory.loginBoxX + 180, (short) (CacheDirectory.loginBoxY + 241));
                    if (clickType == 1 && launcherLink.contains(clickX, clickY)) {
                        CacheNode2.openUrl("http://203.0.113.10/register", true);
                    }

                    int boxX = CacheDirectory.loginBoxX;
                    int buttonY = (short) (CacheDirectory.loginBoxY + 276);
                    // Both buttons share x boxX+105..255. The upper one, at +276, calls
                    // refreshSettings(false); the lower one, at +326, opens a page and ends the
                    // call.
                    if (clickType == 1 && clickX >= boxX + 105 && clickX <= boxX + 255 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        UserPreferences.refreshSettings(false);
                    }

                    int lowerButtonY = (short) (CacheDirectory.loginBoxY + 326);
                    if (clickType == 1 && clickX >= boxX + 105 && clickX <= boxX + 255 && clickY >= lowerButtonY - 20 && clickY <= lowerButtonY + 20) {
                        CacheNode2.openUrl("http://203.0.113.10", true);
                        return;
                    }
                } else if (loginIndex == 4) {
                    // Screen 4, a six-digit PIN. The keyboard is shown again on every call in
                    // which it is hidden.
                    if (!DralerexActivity.keyboardVisible) {
                        GameClient.gameInstance.activity.showKeyboard();
                    }

                    int boxX = CacheDirectory.loginBoxX;
                    int buttonY = (short) (CacheDirectory.loginBoxY + 321);
                    if (clickType == 1 && clickX >= boxX + 25 && clickX <= boxX + 175 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        // Exactly six characters are required. parseInt drops leading zeros, so
                        // PIN 012345 gives authCode 12345. This path calls updateMode(true), where
                        // the password path calls updateMode(false), and then both move to game
                        // state 20.
                        if (PinInput.text.length() != 6) {
                            AsyncModelLoader.setVersionLabels("", "Please enter a 6-digit PIN.", "");
                            GameClient.gameInstance.activity.showKeyboard();
                            return;
                        }

                        Archive2.authCode = Integer.parseInt(PinInput.text);
                        PinInput.text = "";
                        Mode.updateMode(true);
                        AsyncModelLoader.setVersionLabels("", "Connecting to server...", "");
                        MapZone2.setGameState(20);
                        GameClient.gameInstance.activity.hideKeyboard();
                        return;
                    }

                    // This toggle and the link below use fixed y ranges (263..296 and 351..363)
                    // that do not move with loginBoxY, unlike the buttons.
                    if (clickType == 1 && clickX >= CacheDirectory.loginBoxX + 171 && clickX <= CacheDirectory.loginBoxX + 310 && clickY >= 263 && clickY <= 296) {
                        CacheDirectory.pinOptionChecked = !CacheDirectory.pinOptionChecked;
                    }

                    if (clickType == 1 && clickX >= CacheDirectory.loginBoxX + 146 && clickX <= CacheDirectory.loginBoxX + 214 && clickY >= 351 && clickY <= 363) {
                        CacheNode2.openUrl("http://203.0.113.10", true);
                    }

                    // Cancel clears the same fields as on screen 2 but leaves pinOptionChecked as
                    // it is.
                    if (clickType == 1 && clickX >= CacheDirectory.loginBoxX + 185 && clickX <= CacheDirectory.loginBoxX + 335 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        ItemSorter.setMode(0);
                        CacheDirectory.username = "";
                        CacheDirectory.password = "";
                        Archive2.authCode = 0;
                        PinInput.text = "";
                    }

                    // Only characters from the digit string are accepted, up to six. Key 84
                    // submits with the same checks and steps as the button, key 13 cancels as
                    // above, and key 85 sends a non-empty PIN to trimSuffix.
                    while (keys.nextEvent()) {
                        boolean isDigit = false;

                        // Sets isDigit when the typed char equals one of the ten characters in the
                        // digit string.
                        for (int index = 0; index < "1234567890".length(); ++index) {
                            if (keys.currentChar == "1234567890".charAt(index)) {
                                isDigit = true;
                                break;
                            }
                        }

                        if (keys.currentCode == 13) {
                            ItemSorter.setMode(0);
                            CacheDirectory.username = "";
                            CacheDirectory.password = "";
                            Archive2.authCode = 0;
                            PinInput.text = "";
                        } else {
                            if (keys.currentCode == 85 && PinInput.text.length() > 0) {
                                PinInput.text = ViewHelper.trimSuffix(1, 0, PinInput.text);
                            }

                            if (keys.currentCode == 84) {
                                if (PinInput.text.length() != 6) {
                                    AsyncModelLoader.setVersionLabels("", "Please enter a 6-digit PIN.", "");
                                    return;
                                }

                                Archive2.authCode = Integer.parseInt(PinInput.text);
                                PinInput.text = "";
                                Mode.updateMode(true);
                                AsyncModelLoader.setVersionLabels("", "Connecting to server...", "");
                                MapZone2.setGameState(20);
                                GameClient.gameInstance.activity.hideKeyboard();
                                return;
                            }

                            if (isDigit && PinInput.text.length() < 6) {
                                PinInput.text = PinInput.text + keys.currentChar;
                            }
                        }
                    }
                } else if (loginIndex == 5) {
                    // Screen 5, account recovery by username. The submit button makes two requests
                    // to the URL from buildUrl("services", false) plus the login path, then shows
                    // one of several messages.
                    int boxX = CacheDirectory.loginBoxX;
                    int buttonY = (short) (CacheDirectory.loginBoxY + 321);
                    if (clickType == 1 && clickX >= boxX + 25 && clickX <= boxX + 175 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        CacheDirectory.username = CacheDirectory.username.trim();
                        if (CacheDirectory.username.length() == 0) {
                            AsyncModelLoader.setVersionLabels("Please enter your username.", "If you created your account after November", "2010, this will be the creation email address.");
                            return;
                        }

                        long sessionKey;
                        // First request: POST data1=req and read the reply into a 1000-byte buffer
                        // until end of stream. On end of stream, the first long in the buffer
                        // becomes sessionKey, and the break skips the line that sets it to 0. If
                        // the reply fills all 1000 bytes first, or any exception is thrown,
                        // sessionKey ends as 0.
                        requestKey:
                        {
                            try {
                                URLConnection connection = new URL(CacheFiles.buildUrl("services", false) + "m=accountappeal/login.ws").openConnection();
                                connection.setRequestProperty("connection", "close");
                                connection.setDoInput(true);
                                connection.setDoOutput(true);
                                connection.setConnectTimeout(5000);
                                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                                writer.write("data1=req");
                                writer.flush();
                                InputStream input = connection.getInputStream();
                                ByteReader response = new ByteReader(new byte[1000]);
                                int read;

                                do {
                                    read = input.read(response.buffer, response.position, 1000 - response.position);
                                    if (read == -1) {
                                        writer.close();
                                        input.close();
                                        response.position = 0;
                                        sessionKey = response.readLong();
                                        break requestKey;
                                    }
                                } while ((response.position += read) < 1000);
                                writer.close();
                                input.close();
                            } catch (Exception e) {
                            }
                            sessionKey = 0L;
                        }

                        int result;
                        sendLogin:
                        {
                            // A zero sessionKey skips the second request and gives result 5.
                            if (sessionKey != 0L) {
                                String username = CacheDirectory.username;
                                // The XTEA key is two random ints followed by the high and low
                                // halves of sessionKey. For example, a key of 0x0000000100000002
                                // gives xteaKeys[2] = 1 and xteaKeys[3] = 2.
                                int[] xteaKeys = new int[4];
                                Random random = new SecureRandom();
                                ByteReader keyBlock = new ByteReader(128);
                                ByteReader infoBlock = new ByteReader(128);
                                xteaKeys[0] = random.nextInt();
                                xteaKeys[1] = random.nextInt();
                                xteaKeys[2] = (int) (sessionKey >> 32);
                                xteaKeys[3] = (int) sessionKey;
                                // The key block before RSA holds a byte 10, four random ints, the
                                // two random key ints, sessionKey, a zero long and four more
                                // random ints, 57 bytes in all. It is then encrypted with the
                                // CryptoKeys exponent and modulus.
                                keyBlock.writeByte(10);

                                for (int index = 0; index < 4; ++index) {
                                    keyBlock.writeIntBigEndian(random.nextInt());
                                }

                                keyBlock.writeIntBigEndian(xteaKeys[0]);
                                keyBlock.writeIntBigEndian(xteaKeys[1]);
                                keyBlock.writeLong(sessionKey);
                                keyBlock.writeLong(0L);

                                for (int index = 0; index < 4; ++index) {
                                    keyBlock.writeIntBigEndian(random.nextInt());
                                }

                                keyBlock.encryptRsa(CryptoKeys.exponent, CryptoKeys.modulus);
                                // The info block holds a byte 10, three random ints, a random
                                // long, a value from writeLongMedium, the client info from
                                // writeClientInfo and a final random long. It is RSA-encrypted in
                                // the same way.
                                infoBlock.writeByte(10);

                                for (int index = 0; index < 3; ++index) {
                                    infoBlock.writeIntBigEndian(random.nextInt());
                                }

                                infoBlock.writeLong(random.nextLong());
                                infoBlock.writeLongMedium(random.nextLong());
                                Locale2.writeClientInfo(infoBlock);
                                infoBlock.writeLong(random.nextLong());
                                infoBlock.encryptRsa(CryptoKeys.exponent, CryptoKeys.modulus);
                                int length = ConfigDefinition.encodedLength(username);
                                // pad the username block to a whole number of XTEA blocks
                                int remainder = length % 8;
                                // For example, an encoded length of 13 leaves remainder 5 and pads
                                // to 16, while 16 stays 16.
                                if (remainder != 0) {
                                    length += 8 - remainder;
                                }

                                ByteReader usernameBlock = new ByteReader(length);
                                usernameBlock.writeCString(username);
                                // position is moved to the padded length so that encryptXtea and
                                // the packet below both work with the full padded size.
                                usernameBlock.position = length;
                                usernameBlock.encryptXtea(xteaKeys);
                                // Packet layout: byte 2; a one-byte length and the key block; a
                                // one-byte length and the info block; a two-byte length from
                                // writeShortOrderA and the username block. The 5 extra bytes of
                                // capacity are 1 + 1 + 1 + 2 for these type and length fields.
                                ByteReader packet = new ByteReader(infoBlock.position + keyBlock.position + usernameBlock.position + 5);
                                packet.writeByte(2);
                                packet.writeByte(keyBlock.position);
                                packet.writeBytes(keyBlock.position, keyBlock.buffer);
                                packet.writeByte(infoBlock.position);
                                packet.writeBytes(infoBlock.position, infoBlock.buffer);
                                packet.writeShortOrderA(usernameBlock.position);
                                packet.writeBytes(usernameBlock.position, usernameBlock.buffer);
                                // The whole packet buffer is base64-encoded and sent URL-encoded
                                // as data2, together with a URL-encoded dest value.
                                String encoded = WorkerTask.base64Encode(packet.buffer);

                                try {
                                    URLConnection connection = new URL(CacheFiles.buildUrl("services", false) + "m=accountappeal/login.ws").openConnection();
                                    connection.setDoInput(true);
                                    connection.setDoOutput(true);
                                    connection.setConnectTimeout(5000);
                                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                                    writer.write("data2=" + SocketConnection.urlEncode(encoded) + "&dest=" + SocketConnection.urlEncode("passwordchoice.ws"));
                                    writer.flush();
                                    InputStream input = connection.getInputStream();
                                    ByteReader response = new ByteReader(new byte[1000]);
                                    int read;

                                    do {
                                        read = input.read(response.buffer, response.position, 1000 - response.position);
                                        if (read == -1) {
                                            writer.close();
                                            input.close();
                                            // Plain-text replies are matched by prefix before any
                                            // decryption: OFFLINE gives 4, WRONG 7, RELOAD 3 and
                                            // the social-network text 6.
                                            String text = new String(response.buffer);
                                            if (text.startsWith("OFFLINE")) {
                                                result = 4;
                                                break sendLogin;
                                            }
                                            if (text.startsWith("WRONG")) {
                                                result = 7;
                                                break sendLogin;
                                            }
                                            if (text.startsWith("RELOAD")) {
                                                result = 3;
                                                break sendLogin;
                                            }
                                            if (text.startsWith("Not permitted for social network accounts.")) {
                                                result = 6;
                                                break sendLogin;
                                            }

                                            // Any other reply is XTEA-decrypted with the same key,
                                            // its trailing zero bytes are dropped, and the rest is
                                            // taken as a URL. A malformed URL reaches the break,
                                            // which leaves the do-while loop rather than the
                                            // labelled block, so execution falls to result = 5. A
                                            // valid URL is opened and gives result 2.
                                            response.decryptXtea(xteaKeys);

                                            while (response.position > 0 && response.buffer[response.position - 1] == 0) {
                                                --response.position;
                                            }

                                            String url = new String(response.buffer, 0, response.position);

                                            try {
                                                new URL(url);
                                            } catch (MalformedURLException e) {
                                                break;
                                            }

                                            CacheNode2.openUrl(url, true);
                                            result = 2;
                                            break sendLogin;
                                        }
                                    } while ((response.position += read) < 1000);
                                    // Reached when the reply filled 1000 bytes without end of
                                    // stream, or after the malformed-URL break.
                                    result = 5;
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    result = 5;
                                }
                            } else {
                                result = 5;
                            }
                        }

                        // Result 2 shows the opened-page message and switches to mode 6. Results 3
                        // and 6 share one connection-error message, 4 reports the page offline, 5
                        // is the general failure and 7 asks for a valid login. Every path ends the
                        // call.
                        switch (result) {
                            case 2:
                                AsyncModelLoader.setVersionLabels("", "Page has opened in the browser.", "");
                                ItemSorter.setMode(6);
                                break;
                            case 3:
                                AsyncModelLoader.setVersionLabels("", "Error connecting to server.", "");
                                break;
                            case 4:
                                AsyncModelLoader.setVersionLabels("The part of the website you are trying", "to connect to is offline at the moment.", "Please try again later.");
                                break;
                            case 5:
                                AsyncModelLoader.setVersionLabels("Sorry, there was an error trying to", "log you in to this part of the website.", "Please try again later.");
                                break;
                            case 6:
                                AsyncModelLoader.setVersionLabels("", "Error connecting to server.", "");
                                break;
                            case 7:
                                AsyncModelLoader.setVersionLabels("You must enter a valid login to proceed. For accounts", "created after 24th November 2010, please use your", "email address. Otherwise please use your username.");
                                break;
                            default:
                                return;
                        }

                        return;
                    }

                    // Cancel uses the same row as submit (buttonY), at x boxX+185..335, and calls
                    // showLoginScreen(true).
                    int cancelX = CacheDirectory.loginBoxX;
                    if (clickType == 1 && clickX >= cancelX + 185 && clickX <= cancelX + 335 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        Mode.showLoginScreen(true);
                    }

                    short linkY = (short) (CacheDirectory.loginBoxY + 361);
                    Widget2 helpLink = Widget2Holder.helpLink;
                    if (helpLink != null) {
                        int halfWidth = helpLink.width / 2;
                        // The same hit test as the recovery link on screen 2, but using
                        // Widget2Holder.helpLink.
                        if (clickType == 1 && clickX >= (helpLink.x + halfWidth) - halfWidth && clickX <= halfWidth + (helpLink.x + halfWidth) && clickY >= linkY - 15 && clickY < linkY) {
                            CacheNode2.openUrl(CacheFiles.buildUrl("secure", true) + "m=weblogin/g=oldscape/cant_log_in", true);
                        }
                    }

                    // Keys follow the submit button: key 84 runs the same two requests with the
                    // same checks and messages, so a change to one path must be repeated in the
                    // other. Key 13 goes back, key 85 trims, and allowed characters extend the
                    // username up to 320 chars.
                    while (keys.nextEvent()) {
                        boolean isAllowed = false;

                        for (int index = 0; index < "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00ef\u00bf\u00bd$%^&*()-_=+[{]};:'@#~,<.>/?\\| ".length(); ++index) {
                            if (keys.currentChar == "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00ef\u00bf\u00bd$%^&*()-_=+[{]};:'@#~,<.>/?\\| ".charAt(index)) {
                                isAllowed = true;
                                break;
                            }
                        }

                        if (keys.currentCode == 13) {
                            Mode.showLoginScreen(true);
                        } else {
                            if (keys.currentCode == 85 && CacheDirectory.username.length() > 0) {
                                CacheDirectory.username = ViewHelper.trimSuffix(1, 0, CacheDirectory.username);
                            }

                            if (keys.currentCode == 84) {
                                CacheDirectory.username = CacheDirectory.username.trim();
                                if (CacheDirectory.username.length() == 0) {
                                    AsyncModelLoader.setVersionLabels("Please enter your username.", "If you created your account after November", "2010, this will be the creation email address.");
                                    return;
                                }

                                long sessionKey;
                                // Same first request as the button path: any exception, or a reply
                                // that fills 1000 bytes, leaves sessionKey 0.
                                requestKeyByEnter:
                                {
                                    try {
                                        URLConnection connection = new URL(CacheFiles.buildUrl("services", false) + "m=accountappeal/login.ws").openConnection();
                                        connection.setRequestProperty("connection", "close");
                                        connection.setDoInput(true);
                                        connection.setDoOutput(true);
                                        connection.setConnectTimeout(5000);
                                        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                                        writer.write("data1=req");
                                        writer.flush();
                                        InputStream input = connection.getInputStream();
                                        ByteReader response = new ByteReader(new byte[1000]);
                                        int read;

                                        do {
                                            read = input.read(response.buffer, response.position, 1000 - response.position);
                                            if (read == -1) {
                                                writer.close();
                                                input.close();
                                                response.position = 0;
                                                sessionKey = response.readLong();
                                                break requestKeyByEnter;
                                            }
                                        } while ((response.position += read) < 1000);
                                        writer.close();
                                        input.close();
                                    } catch (Exception e) {
                                    }
                                    sessionKey = 0L;
                                }

                                int result;
                                sendLoginByEnter:
                                {
                                    // Same key, block, padding and packet layout as the button
                                    // path.
                                    if (0L != sessionKey) {
                                        String username = CacheDirectory.username;
                                        int[] xteaKeys = new int[4];
                                        Random random = new SecureRandom();
                                        ByteReader keyBlock = new ByteReader(128);
                                        ByteReader infoBlock = new ByteReader(128);
                                        xteaKeys[0] = random.nextInt();
                                        xteaKeys[1] = random.nextInt();
                                        xteaKeys[2] = (int) (sessionKey >> 32);
                                        xteaKeys[3] = (int) sessionKey;
                                        keyBlock.writeByte(10);

                                        for (int index = 0; index < 4; ++index) {
                                            keyBlock.writeIntBigEndian(random.nextInt());
                                        }

                                        keyBlock.writeIntBigEndian(xteaKeys[0]);
                                        keyBlock.writeIntBigEndian(xteaKeys[1]);
                                        keyBlock.writeLong(sessionKey);
                                        keyBlock.writeLong(0L);

                                        for (int index = 0; index < 4; ++index) {
                                            keyBlock.writeIntBigEndian(random.nextInt());
                                        }

                                        keyBlock.encryptRsa(CryptoKeys.exponent, CryptoKeys.modulus);
                                        infoBlock.writeByte(10);

                                        for (int index = 0; index < 3; ++index) {
                                            infoBlock.writeIntBigEndian(random.nextInt());
                                        }

                                        infoBlock.writeLong(random.nextLong());
                                        infoBlock.writeLongMedium(random.nextLong());
                                        Locale2.writeClientInfo(infoBlock);
                                        infoBlock.writeLong(random.nextLong());
                                        infoBlock.encryptRsa(CryptoKeys.exponent, CryptoKeys.modulus);
                                        int length = ConfigDefinition.encodedLength(username);
                                        // pad the username block to a whole number of XTEA blocks
                                        int remainder = length % 8;
                                        if (remainder != 0) {
                                            length += 8 - remainder;
                                        }

                                        ByteReader usernameBlock = new ByteReader(length);
                                        usernameBlock.writeCString(username);
                                        usernameBlock.position = length;
                                        usernameBlock.encryptXtea(xteaKeys);
                                        ByteReader packet = new ByteReader(usernameBlock.position + infoBlock.position + keyBlock.position + 5);
                                        packet.writeByte(2);
                                        packet.writeByte(keyBlock.position);
                                        packet.writeBytes(keyBlock.position, keyBlock.buffer);
                                        packet.writeByte(infoBlock.position);
                                        packet.writeBytes(infoBlock.position, infoBlock.buffer);
                                        packet.writeShortOrderA(usernameBlock.position);
                                        packet.writeBytes(usernameBlock.position, usernameBlock.buffer);
                                        String encoded = WorkerTask.base64Encode(packet.buffer);

                                        try {
                                            URLConnection connection = new URL(CacheFiles.buildUrl("services", false) + "m=accountappeal/login.ws").openConnection();
                                            connection.setDoInput(true);
                                            connection.setDoOutput(true);
                                            connection.setConnectTimeout(5000);
                                            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                                            writer.write("data2=" + SocketConnection.urlEncode(encoded) + "&dest=" + SocketConnection.urlEncode("passwordchoice.ws"));
                                            writer.flush();
                                            InputStream input = connection.getInputStream();
                                            ByteReader response = new ByteReader(new byte[1000]);
                                            int read;

                                            do {
                                                read = input.read(response.buffer, response.position, 1000 - response.position);
                                                // Same prefix mapping and URL handling as the button
                                                // path; a malformed URL leaves the read loop and
                                                // ends as result 5.
                                                if (read == -1) {
                                                    writer.close();
                                                    input.close();
                                                    String text = new String(response.buffer);
                                                    if (text.startsWith("OFFLINE")) {
                                                        result = 4;
                                                        break sendLoginByEnter;
                                                    }
                                                    if (text.startsWith("WRONG")) {
                                                        result = 7;
                                                        break sendLoginByEnter;
                                                    }
                                                    if (text.startsWith("RELOAD")) {
                                                        result = 3;
                                                        break sendLoginByEnter;
                                                    }
                                                    if (text.startsWith("Not permitted for social network accounts.")) {
                                                        result = 6;
                                                        break sendLoginByEnter;
                                                    }

                                                    response.decryptXtea(xteaKeys);

                                                    while (response.position > 0 && response.buffer[response.position - 1] == 0) {
                                                        --response.position;
                                                    }

                                                    String url = new String(response.buffer, 0, response.position);

                                                    try {
                                                        new URL(url);
                                                    } catch (MalformedURLException e) {
                                                        break;
                                                    }

                                                    CacheNode2.openUrl(url, true);
                                                    result = 2;
                                                    break sendLoginByEnter;
                                                }
                                            } while ((response.position += read) < 1000);
                                            result = 5;
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                            result = 5;
                                        }
                                    } else {
                                        result = 5;
                                    }
                                }

                                // This switch has no default branch, but the call returns right
                                // after it in every case.
                                switch (result) {
                                    case 2:
                                        AsyncModelLoader.setVersionLabels("", "Page has opened in the browser.", "");
                                        ItemSorter.setMode(6);
                                        break;
                                    case 3:
                                        AsyncModelLoader.setVersionLabels("", "Error connecting to server.", "");
                                        break;
                                    case 4:
                                        AsyncModelLoader.setVersionLabels("The part of the website you are trying", "to connect to is offline at the moment.", "Please try again later.");
                                        break;
                                    case 5:
                                        AsyncModelLoader.setVersionLabels("Sorry, there was an error trying to", "log you in to this part of the website.", "Please try again later.");
                                        break;
                                    case 6:
                                        AsyncModelLoader.setVersionLabels("", "Error connecting to server.", "");
                                        break;
                                    case 7:
                                        AsyncModelLoader.setVersionLabels("You must enter a valid login to proceed. For accounts", "created after 24th November 2010, please use your", "email address. Otherwise please use your username.");
                                }

                                return;
                            }

                            if (isAllowed && CacheDirectory.username.length() < 320) {
                                CacheDirectory.username = CacheDirectory.username + keys.currentChar;
                            }
                        }
                    }
                } else if (loginIndex == 6) {
                    // Screen 6: key 84 or 13, or a click anywhere across the row at +321, calls
                    // showLoginScreen(true).
                    while (keys.nextEvent()) {
                        int keyCode = keys.currentCode;
                        if (keyCode == 84 || keyCode == 13) {
                            Mode.showLoginScreen(true);
                        }
                    }

                    int buttonY = (short) (CacheDirectory.loginBoxY + 321);
                    if (clickType == 1 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        Mode.showLoginScreen(true);
                    }
                } else if (loginIndex == 7 || loginIndex == 32) {
                    // Screens 7 and 32 share one layout. The left button opens a page, shows the
                    // opened-page message and switches to mode 6; the right button goes back.
                    int boxX = CacheDirectory.loginBoxX;
                    int buttonY = (short) (CacheDirectory.loginBoxY + 321);
                    if (clickType == 1 && clickX >= boxX + 25 && clickX <= boxX + 175 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        CacheNode2.openUrl(CacheFiles.buildUrl("secure", true) + "m=dob/set_dob.ws", true);
                        AsyncModelLoader.setVersionLabels("", "Page has opened in the browser.", "");
                        ItemSorter.setMode(6);
                        return;
                    }

                    if (clickType == 1 && clickX >= boxX + 185 && clickX <= boxX + 335 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        Mode.showLoginScreen(true);
                    }
                } else if (loginIndex == 8) {
                    // Screen 8 has the same two buttons, with a different page behind the left
                    // one.
                    int boxX = CacheDirectory.loginBoxX;
                    int buttonY = (short) (CacheDirectory.loginBoxY + 321);
                    if (clickType == 1 && clickX >= boxX + 25 && clickX <= boxX + 175 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        CacheNode2.openUrl("https://www.jagex.com/terms/privacy", true);
                        AsyncModelLoader.setVersionLabels("", "Page has opened in the browser.", "");
                        ItemSorter.setMode(6);
                        return;
                    }

                    if (clickType == 1 && clickX >= boxX + 185 && clickX <= boxX + 335 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        Mode.showLoginScreen(true);
                    }
                } else if (loginIndex == 9) {
                    int boxX = CacheDirectory.loginBoxX;
                    int buttonY = (short) (CacheDirectory.loginBoxY + 311);
                    // The key code is read without calling nextEvent, so it holds whatever code
                    // the buffer last produced. Code 84 or 13, or a click on the button, calls
                    // refreshSettings(false); anything else ends the call.
                    int keyCode = keys.currentCode;
                    if (keyCode != 84 && keyCode != 13) {
                        if (clickType != 1 || clickX < boxX + 105 || clickX > boxX + 255 || clickY < buttonY - 20 || clickY > buttonY + 20) {
                            return;
                        }
                    }

                    UserPreferences.refreshSettings(false);
                } else if (loginIndex == 10) {
                    int boxX = CacheDirectory.loginBoxX;
                    // Screen 10: a single large button (x boxX+71..289, and 68 px tall from
                    // buttonY), or code 84 in the buffer, starts a login with LoginMethod.DEFAULT.
                    int buttonY = (short) (CacheDirectory.loginBoxY + 209);
                    if (keys.currentCode != 84) {
                        if (clickType != 1 || clickX < boxX + 71 || clickX > boxX + 289 || clickY < buttonY || clickY > buttonY + 68) {
                            return;
                        }
                    }

                    AsyncModelLoader.setVersionLabels("", "Connecting to server...", "");
                    GameClient.loginMethod = LoginMethod.DEFAULT;
                    Mode.updateMode(false);
                    MapZone2.setGameState(20);
                    GameClient.gameInstance.activity.hideKeyboard();
                } else if (loginIndex == 12) {
                    int centerX = VarEntry.centerX;
                    short textY = (short) (CacheDirectory.loginBoxY + 233);
                    Widget2 termsLink = secondaryFont.findSubstringBounds("<col=ffd200>terms of use</col>, <col=ffd200>privacy policy</col>, and <col=ffd200>end user licence</col>", 0, 30, centerX, textY);
                    Widget2 privacyLink = secondaryFont.findSubstringBounds("<col=ffd200>terms of use</col>, <col=ffd200>privacy policy</col>, and <col=ffd200>end user licence</col>", 32, 32, centerX, textY);
                    Widget2 eulaLink = secondaryFont.findSubstringBounds("<col=ffd200>terms of use</col>, <col=ffd200>privacy policy</col>, and <col=ffd200>end user licence</col>", 70, 34, centerX, textY);
                    Widget2 eulaLinkEnd = secondaryFont.findSubstringBounds("<col=ffd200>agreement (EULA)</col>.", 0, 34, centerX, textY + 17);
                    if (clickType == 1) {
                        if (termsLink.contains(clickX, clickY)) {
                            CacheNode2.openUrl("https://www.jagex.com/terms", true);
                        } else if (privacyLink.contains(clickX, clickY)) {
                            CacheNode2.openUrl("https://www.jagex.com/terms/privacy", true);
                        } else if (eulaLink.contains(clickX, clickY) || eulaLinkEnd.contains(clickX, clickY)) {
                            CacheNode2.openUrl("https://www.jagex.com/en-GB/legal/eula-runescape-oldschool", true);
                        }
                    }

                    int buttonCenterX = VarEntry.centerX;
                    int buttonY = (short) (CacheDirectory.loginBoxY + 311);
                    // Accepting stores termsVersion through setLastIndex before
                    // refreshSettings(true). Declining only moves to screen 13, whose single
                    // centred button also calls refreshSettings(true).
                    if (clickType == 1 && clickX >= buttonCenterX - 155 && clickX <= buttonCenterX - 5 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        TileView.preferences.setLastIndex(GameClient.termsVersion);
                        UserPreferences.refreshSettings(true);
                    }

                    if (clickType == 1 && clickX >= buttonCenterX + 5 && clickX <= buttonCenterX + 155 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        CacheDirectory.loginIndex = 13;
                    }
                } else if (loginIndex == 13) {
                    int centerX = VarEntry.centerX;
                    int buttonY = (short) (CacheDirectory.loginBoxY + 321);
                    if (clickType == 1 && clickX >= centerX - 75 && clickX <= centerX + 75 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        UserPreferences.refreshSettings(true);
                    }
                } else if (loginIndex == 14) {
                    String url;
                    // accountIssueType 0, 1 and 2 each choose a page. Any other value calls
                    // showLoginScreen(false) and leaves url empty, and the code still goes on to
                    // the button checks.
                    if (CacheDirectory.accountIssueType == 0) {
                        url = "https://secure.runescape.com/m=offence-appeal/account-history";
                    } else if (CacheDirectory.accountIssueType == 1) {
                        url = "https://secure.runescape.com/m=accountappeal/passwordrecovery";
                    } else if (CacheDirectory.accountIssueType == 2) {
                        url = "https://support.runescape.com/hc/en-gb/articles/207256855-Settle-an-Unpaid-Balance";
                    } else {
                        Mode.showLoginScreen(false);
                        url = "";
                    }

                    int boxX = CacheDirectory.loginBoxX;
                    // This button uses the fixed y range 256..296 rather than an offset from
                    // loginBoxY.
                    if (clickType == 1 && clickX >= boxX + 105 && clickX <= boxX + 255 && clickY >= 256 && clickY <= 296) {
                        CacheNode2.openUrl(url, true);
                        AsyncModelLoader.setVersionLabels("", "Page has opened in the browser.", "");
                        ItemSorter.setMode(6);
                        return;
                    }

                    int buttonY = (short) (CacheDirectory.loginBoxY + 326);
                    if (clickType == 1 && clickX >= boxX + 105 && clickX <= boxX + 255 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        Mode.showLoginScreen(false);
                    }
                } else if (loginIndex == 24) {
                    // Screen 24: one button that calls refreshSettings(false).
                    int boxX = CacheDirectory.loginBoxX;
                    int buttonY = (short) (CacheDirectory.loginBoxY + 301);
                    if (clickType == 1 && clickX >= boxX + 105 && clickX <= boxX + 255 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        UserPreferences.refreshSettings(false);
                    }
                } else if (loginIndex == 33) {
                    // Screen 33: the upper button opens a page without ending the call, and the
                    // lower one goes back with showLoginScreen(true). A loginIndex with no branch,
                    // such as 11, gets no handling here.
                    int boxX = CacheDirectory.loginBoxX;
                    int buttonY = (short) (CacheDirectory.loginBoxY + 276);
                    if (clickType == 1 && clickX >= boxX + 105 && clickX <= boxX + 255 && clickY >= buttonY - 20 && clickY <= buttonY + 20) {
                        CacheNode2.openUrl("http://203.0.113.10/register", true);
                    }

                    int lowerButtonY = (short) (CacheDirectory.loginBoxY + 326);
                    if (clickType == 1 && clickX >= boxX + 105 && clickX <= boxX + 255 && clickY >= lowerButtonY - 20 && clickY <= lowerButtonY + 20) {
                        Mode.showLoginScreen(true);
                    }
                }
            }
        }
    }

    /**
     * Adds one health update to the bar for definitionId, creating that bar if needed. A bar
     * already present for the same id just receives the entry, and nothing else changes. A new bar
     * goes in before the last bar whose sortOrder is at most its own, or at the tail. When four
     * bars exist it replaces the bar with the highest replacePriority above its own; if no bar is
     * higher, the update is dropped.
     */
    public final void addHealthBar(int definitionId, int cycle, int duration, int delay, int health, int healthAfter) {
        Key definition = DataType.loadLocDefinition(definitionId);
        // Starts at the new definition's priority, so only a bar with a strictly higher
        // replacePriority can be replaced; a tie never is.
        int highestPriority = definition.replacePriority;
        NodeList2 bars = slotQueue;
        CacheNode2 bar = (CacheNode2) bars.removeFirst();
        LinkNode replaceable = null;
        int count = 0;
        LinkNode insertBefore = null;
        // The walk starts from the node removeFirst returns and continues with nextNode; count
        // ends as the number of bars visited.
        for (; bar != null; bar = (CacheNode2) bars.nextNode()) {
            count++;
            Key existing = bar.primary;
            if (existing.id == definition.id) {
                bar.addEntry(cycle + delay, health, healthAfter, duration);
                return;
            }
            // insertBefore ends as the last bar in list order whose sortOrder is not above the new
            // one.
            if (existing.sortOrder <= definition.sortOrder) {
                insertBefore = bar;
            }
            // For example, with new priority 4 and bars at 2, 5, 3 and 7: the 5 becomes
            // replaceable and raises the bar to 5, then the 7 takes over, so the bar with 7 is the
            // one removed.
            if (existing.replacePriority > highestPriority) {
                replaceable = bar;
                highestPriority = existing.replacePriority;
            }
        }
        // With four or more bars and nothing replaceable, no bar is added and the update is lost.
        if (replaceable != null || count < 4) {
            CacheNode2 added = new CacheNode2();
            added.entries = new NodeList2();
            added.primary = definition;
            if (insertBefore == null) {
                if (added.next != null) {
                    added.unlink();
                }
                // Links the node by hand just before the sentinel, which places it at the tail of
                // the list.
                LinkNode sentinel = bars.sentinel;
                added.next = sentinel;
                added.previous = sentinel.previous;
                sentinel.previous = added;
                added.previous.next = added;
            } else {
                if (added.next != null) {
                    added.unlink();
                }
                // Links the node just before insertBefore, so it comes ahead of that bar in the
                // list.
                added.next = insertBefore;
                added.previous = insertBefore.previous;
                insertBefore.previous = added;
                added.previous.next = added;
            }
            // The entry starts at cycle + delay; duration and both health values are passed
            // through unchanged.
            added.addEntry(cycle + delay, health, healthAfter, duration);
            // Removing the replaceable bar after the insert keeps the total at four.
            if (count >= 4) {
                replaceable.unlink();
            }
        }
    }

    /**
     * Puts one hitsplat into one of the four slots, or drops it. A slot is active while its expiry
     * is above cycle. Free slots are filled round-robin from inputMode; when all four are active,
     * the definition's scriptIndex chooses which slot to overwrite.
     */
    public final void addHitsplat(int type, int value, int secondaryType, int secondaryValue, int cycle, int delay) {
        int slot = 0;
        boolean allActive = true;
        boolean allExpired = true;
        // The scan only classifies: when some but not all slots are active, allActive and
        // allExpired are both false.
        int[] expiries = slotCounts;
        for (int index = 0; index < 4; index++) {
            if (expiries[index] > cycle) {
                allExpired = false;
            } else {
                allActive = false;
            }
        }
        int target = -1;
        int comparisonType;
        int displayCycles;
        // A negative type has no definition, so it adds 0 display cycles and cannot replace an
        // active slot. Otherwise scriptIndex is the comparison rule, and iconId is the display
        // length added to the expiry.
        if (type >= 0) {
            Message definition = ScriptOps2.loadDefinition(type);
            comparisonType = definition.scriptIndex;
            displayCycles = definition.iconId;
        } else {
            displayCycles = 0;
            comparisonType = -1;
        }
        int[] values = slotTimes;
        if (!allActive) {
            // With every slot expired, the round-robin starts again at slot 0.
            if (allExpired) {
                inputMode = 0;
            }
            // Tries up to four slots starting at inputMode, advancing inputMode on each try, and
            // takes the first expired slot. At least one slot is expired here, so the loop always
            // finds one. For example, with inputMode 2, slot 2 active and slot 3 expired: slot 2
            // is tried (inputMode becomes 3), then slot 3 is taken (inputMode becomes 0).
            for (; slot < 4; slot++) {
                byte next = inputMode;
                inputMode = (byte) ((next + 1) % 4);
                if (expiries[next] <= cycle) {
                    target = next;
                    break;
                }
            }
        } else {
            // With all slots active, comparison rule -1 drops the hitsplat.
            if (comparisonType == -1) {
                return;
            }
            int lowest;
            // Rule 0 overwrites the slot that expires first, and rule 1 the slot with the smallest
            // stored value. Any other rule leaves slot at 0 and overwrites slot 0. The strict <
            // keeps the lowest index on ties.
            if (comparisonType == 0) {
                lowest = expiries[0];
            } else if (comparisonType == 1) {
                lowest = values[0];
            } else {
                lowest = 0;
            }
            for (int index = 1; index < 4; index++) {
                int candidate;
                if (comparisonType == 0) {
                    candidate = expiries[index];
                    if (candidate >= lowest) {
                        continue;
                    }
                } else {
                    if (comparisonType != 1) {
                        continue;
                    }
                    candidate = values[index];
                    if (candidate >= lowest) {
                        continue;
                    }
                }
                slot = index;
                lowest = candidate;
            }
            // Rule 1 replaces only a smaller value. With values 10, 4, 7 and 9, a new value 5
            // takes slot 1, while a new value of 4 or less is dropped.
            if (comparisonType == 1 && lowest >= value) {
                return;
            }
            target = slot;
        }
        if (target >= 0) {
            slotKeys[target] = type;
            values[target] = value;
            slotFlags[target] = secondaryType;
            slotExtras[target] = secondaryValue;
            // For example, cycle 100, display length 70 and delay 10 give expiry 180, so the slot
            // counts as active up to cycle 179.
            expiries[target] = cycle + displayCycles + delay;
        }
    }

    /**
     * Subclasses decide readiness; no method in this class calls it.
     */
    public abstract boolean isReady();

    /**
     * Returns the model with the current frame of each started effect merged on top, or the model
     * itself when there are no effects. The first pass totals the capacity and the second copies
     * the geometry. Effects with frame -1 are left out of both passes.
     */
    public final AnimatedModel combineModels(AnimatedModel model) {
        if (entryCount == 0) {
            return model;
        }
        LinkedNodeIterator iterator = new LinkedNodeIterator(entryCache);
        // The capacity totals start from the source model. Each effect adds the counts of its
        // definition's built model, not those of the frame model added later, so each frame model
        // must fit within those totals.
        int vertexCount = model.verticesCount;
        int faceCount = model.faceCount;
        int textureCount = model.textureCount;
        byte priority = model.priority;
        // restart the iteration at the first bucket
        iterator.nextNode = iterator.list.buckets[0].previous;
        iterator.index = 1;
        iterator.lastReturned = null;
        ActorEffect effect = (ActorEffect) iterator.next();
        while (effect != null) {
            if (effect.frame != -1) {
                AnimatedModel baseModel = CacheFiles.getDefinition(effect.id).buildModel();
                if (baseModel != null) {
                    vertexCount += baseModel.verticesCount;
                    faceCount += baseModel.faceCount;
                    textureCount += baseModel.textureCount;
                }
            }
            effect = (ActorEffect) iterator.next();
        }
        // Counts and priority are zeroed before allocate, and the counts again after it, so
        // addModel appends from index 0; the priority is then copied from the source model.
        AnimatedModel merged = new AnimatedModel(0);
        merged.verticesCount = 0;
        merged.faceCount = 0;
        merged.priority = 0;
        merged.textureCount = 0;
        merged.blended = false;
        merged.labels = new HashMap<>();
        merged.allocate(vertexCount, faceCount, textureCount);
        merged.priority = priority;
        merged.verticesCount = 0;
        merged.faceCount = 0;
        merged.textureCount = 0;
        merged.addModel(model);
        // The first pass used up the iterator, so it is reset the same way before the second pass.
        iterator.nextNode = iterator.list.buckets[0].previous;
        iterator.index = 1;
        iterator.lastReturned = null;
        effect = (ActorEffect) iterator.next();
        while (effect != null) {
            // An effect whose frame model is null is skipped.
            AnimatedModel frameModel = effect.frame != -1 ? CacheFiles.getDefinition(effect.id).getAnimatedModel(effect.frame) : null;
            if (frameModel != null) {
                // Each frame model is shifted on y by minus the effect's height before it is
                // appended; for example, height 92 moves it by -92.
                frameModel.translate(0, -effect.height, 0);
                merged.addModel(frameModel);
            }
            effect = (ActorEffect) iterator.next();
        }
        return merged;
    }

    /**
     * Replaces the effect in one slot. Any effect already at that slot is unlinked first, so a
     * slot never holds two. An effectId of 65535 or -1 only clears the slot.
     */
    public final void setEffect(int slot, int effectId, int height, int delay) {
        // For example, cycle 500 and delay 20 give startCycle 520 and frame -1, so combineModels
        // leaves the effect out until its frame changes from -1. Delay 0 gives frame 0, so the
        // effect is merged at once.
        int startCycle = GameClient.cycle + delay;
        long key = slot;
        NodeHashTable entryCache = this.entryCache;
        ActorEffect existing = (ActorEffect) entryCache.findNode(key);
        if (existing != null) {
            existing.unlink();
            // entryCount follows the table size, which lets combineModels return early when the
            // table is empty.
            entryCount--;
        }
        if (effectId != 65535 && effectId != -1) {
            int frame = delay <= 0 ? 0 : -1;
            ActorEffect effect = new ActorEffect();
            effect.frameCycle = 0;
            effect.id = effectId;
            effect.height = height;
            effect.startCycle = startCycle;
            effect.frame = frame;
            entryCache.addNode(effect, key);
            entryCount++;
        }
    }
}
