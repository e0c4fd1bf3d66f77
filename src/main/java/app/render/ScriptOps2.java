/*
 * Turns a login response code into on-screen message lines and login-screen state, runs client
 * script opcodes, decodes and caches Message definitions, and, as instances, reads a bit-field
 * change from a buffer and applies it to a ConfigDefinition2. The script opcodes share an int
 * stack (RegionLoader.spriteIds, top at ScriptState.stackPointer) and a string stack
 * (RegionLoader.labels, top at CursorHelper.frameIndex). Operands are taken by lowering the
 * pointer first and results are pushed by post-incrementing it. Ops 100, 200 and 201 store a
 * component in RegionLoader.primaryFont or secondaryFont, chosen by the flag argument, and many
 * later ops read that slot as their target. An instance needs read before apply, because apply
 * works only from the fields read fills.
 */
package app.render;

import app.compat.bridge.TaggedHolder;
import app.font.FontTableReader;
import app.ui.ViewHelper;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Each instance is one configuration change record: read fills index, value, startBit and endBit
 * in the layout chosen by mode, and apply writes the described bit range into either an offsets
 * slot or an attribute node of a ConfigDefinition2.
 */
public final class ScriptOps2 extends Component {

   // In mode 0 the bits startBit..endBit of slot index receive value.
   // In the other mode endBit holds the value and value..startBit give the bit range.
   public int index;
   public int value;
   public int startBit;
   public int endBit;
   /**
    * Fixed at construction and checked by both read and apply, so one mode value picks both the
    * wire layout and the write target; every value other than 0 takes the attribute-table path.
    */
   public final int mode;

   public ScriptOps2(int mode) {
      this.mode = mode;
   }

   /**
    * Maps a login response code to up to three message lines through
    * AsyncModelLoader.setVersionLabels and/or a login-screen mode through ItemSorter.setMode. The
    * negative codes are connection failures that share the same second line. Branches that return
    * early (the first 68, and 56, 57, 62, 63, 65 and 67) skip the common tail that sets game state
    * 10 and performs the token check.
    */
   public static void handleLoginError(int respCode) {
      // Snapshot taken before any branch runs, so the tail can tell whether one of the calls below
      // started a new login attempt, which changes CacheDirectory.loginToken.
      int prevLoginToken = CacheDirectory.loginToken;
      String msg;
      if(respCode == -3) {
         msg = "Connection timed out.";
         AsyncModelLoader.setVersionLabels(msg, "Please try using a different world.", "");
      } else if(respCode == -2) {
         msg = "Error connecting to server.";
         AsyncModelLoader.setVersionLabels(msg, "Please try using a different world.", "");
      } else if(respCode == -1) {
         msg = "No response from server.";
         AsyncModelLoader.setVersionLabels(msg, "Please try using a different world.", "");
      } else if(respCode == 3) {
         // Code 3 shows no text: it only switches the login screen mode and records loginState 1,
         // and the tail may still override that mode.
         ItemSorter.setMode(3);
         CacheDirectory.loginState = 1;
      } else if(respCode == 4) {
         // Codes 4, 18 and 32 all select mode 14 and differ only in loginSubState (0, 1 and 2), so
         // one screen can vary what it shows.
         ItemSorter.setMode(14);
         CacheDirectory.loginSubState = 0;
      } else if(respCode == 5) {
         CacheDirectory.loginState = 2;
         msg = "Either your account is still logged in, or the last";
         String msg1 = "world you were using has become unavailable.";
         String msg2 = "Please try again later.";
         AsyncModelLoader.setVersionLabels(msg, msg1, msg2);
      } else if(respCode == 68) {
         // The first code 68 sets reloadPending, resets game state and returns before the tail. A
         // later 68 while the flag is still set falls through to the same update message that code
         // 6 shows.
         if(!GameClient.reloadPending) {
            GameClient.reloadPending = true;
            GameStateReset.reset();
            return;
         }

         msg = "Runescape has been updated!";
         String msg1 = "Please reload this page.";
         String msg2 = "";
         AsyncModelLoader.setVersionLabels(msg, msg1, msg2);
      } else if(respCode == 6) {
         msg = "Runescape has been updated!";

         String msg1 = "Please reload this page.";
         String msg2 = "";
         AsyncModelLoader.setVersionLabels(msg, msg1, msg2);

         // Unlike code 68, code 6 also asks CacheNode2.openUrl to open a download page, passing
         // true as the second argument.
         CacheNode2.openUrl("http://203.0.113.10/downloads", true);
      } else if(respCode == 7) {
         msg = "This world is full.";
         AsyncModelLoader.setVersionLabels(msg, "Please use a different world.", "");
      } else if(respCode == 8) {
         msg = "Unable to connect.";
         AsyncModelLoader.setVersionLabels(msg, "Login server offline.", "");
      } else if(respCode == 9) {
         msg = "Login limit exceeded.";
         AsyncModelLoader.setVersionLabels(msg, "Too many connections from your address.", "");
      } else if(respCode == 10) {
         msg = "Unable to connect.";
         AsyncModelLoader.setVersionLabels(msg, "Bad session id.", "");
      } else if(respCode == 11) {
         msg = "We suspect someone knows your password.";
         AsyncModelLoader.setVersionLabels(msg, "Press \'change your password\' on front page.", "");
      } else if(respCode == 12) {
         msg = "You need a members account to login to this world.";
         AsyncModelLoader.setVersionLabels(msg, "Please subscribe, or use a different world.", "");
      } else if(respCode == 13) {
         msg = "Could not complete login.";
         AsyncModelLoader.setVersionLabels(msg, "Please try using a different world.", "");
      } else if(respCode == 14) {
         msg = "The server is being updated.";
         AsyncModelLoader.setVersionLabels(msg, "Please wait 1 minute and try again.", "");
      } else if(respCode == 16) {
         msg = "Too many login attempts.";
         String msg1 = "You can use the Examplesoft Launcher to continue playing.";
         String msg2 = "Press the button below to download it now.";
         AsyncModelLoader.setVersionLabels(msg, msg1, msg2);
         // Code 16 sets its three message lines first and then switches to mode 33, which the tail
         // can still replace with mode 9.
         ItemSorter.setMode(33);
      } else if(respCode == 17) {
         msg = "To access this free world, log into a";
         String msg1 = "members world and move your character";
         String msg2 = "to a non-members area.";
         AsyncModelLoader.setVersionLabels(msg, msg1, msg2);
      } else if(respCode == 18) {
         ItemSorter.setMode(14);
         CacheDirectory.loginSubState = 1;
      } else if(respCode == 19) {
         msg = "This world is running a closed Beta.";
         String msg1 = "Sorry invited players only.";
         String msg2 = "Please use a different world.";
         AsyncModelLoader.setVersionLabels(msg, msg1, msg2);
      } else if(respCode == 20) {
         msg = "Invalid loginserver requested.";
         AsyncModelLoader.setVersionLabels(msg, "Please try using a different world.", "");
      } else if(respCode == 22) {
         msg = "Malformed login packet.";
         AsyncModelLoader.setVersionLabels(msg, "Please try again.", "");
      } else if(respCode == 23) {
         msg = "No reply from loginserver.";
         AsyncModelLoader.setVersionLabels(msg, "Please wait 1 minute and try again.", "");
      } else if(respCode == 24) {
         msg = "Error loading your profile.";
         AsyncModelLoader.setVersionLabels(msg, "Please contact customer support.", "");
      } else if(respCode == 25) {
         msg = "Unexpected loginserver response.";
         AsyncModelLoader.setVersionLabels(msg, "Please try using a different world.", "");
      } else if(respCode == 26) {
         msg = "This computers address has been blocked";
         String msg1 = "as it was used to break our rules.";
         String msg2 = "";
         AsyncModelLoader.setVersionLabels(msg, msg1, msg2);
      } else if(respCode == 27) {
         msg = "";
         AsyncModelLoader.setVersionLabels(msg, "Service unavailable.", "");
      } else if(respCode == 31) {
         msg = "Your account must have a displayname set";
         String msg1 = "in order to play the game.  Please set it";
         String msg2 = "via the website, or the main game.";
         AsyncModelLoader.setVersionLabels(msg, msg1, msg2);
      } else if(respCode == 32) {
         ItemSorter.setMode(14);
         CacheDirectory.loginSubState = 2;
      } else if(respCode == 37) {
         msg = "Your account is currently inaccessible.";
         AsyncModelLoader.setVersionLabels(msg, "Please try again in a few minutes.", "");
      } else if(respCode == 40) {
         msg = "This account has exceeded the";
         AsyncModelLoader.setVersionLabels(msg, "playtime for King of the Skill", "");
      } else if(respCode == 55) {
         // Code 55 changes only the screen mode and shows no message.
         ItemSorter.setMode(8);
      } else if(respCode == 56) {
         msg = "Enter the 6-digit code generated by your";
         AsyncModelLoader.setVersionLabels(msg, "authenticator app.", "");
         // Codes 56 and 57 put the game in state 11 and return, so neither sets state 10 nor gets
         // the mode 9 switch from the tail.
         MapZone2.setGameState(11);
         return;
      } else if(respCode == 57) {
         msg = "The code you entered was incorrect.";
         AsyncModelLoader.setVersionLabels(msg, "Please try again.", "");
         MapZone2.setGameState(11);
         return;
      } else {
         // The chain continues inside this else, so codes 58 to 73 are tested only after every
         // code above has failed to match.
         if(respCode == 58) {
            msg = "Only email addresses are valid!";
            AsyncModelLoader.setVersionLabels(msg, "Please use an email to log in...", "");
         } else if(respCode == 61) {
            msg = "";
            AsyncModelLoader.setVersionLabels(msg, "Please enter your date of birth (DD/MM/YYYY)", "");
            ItemSorter.setMode(7);
         } else if(respCode == 62) {
            // Codes 62, 63, 65 and 67 set state 10 and mode 9 themselves and then return, so they
            // do directly what the tail would do, but without comparing login tokens.
            MapZone2.setGameState(10);
            ItemSorter.setMode(9);
            msg = "Login attempt timed out.";
            AsyncModelLoader.setVersionLabels(msg, "Please try again.", "");
            return;
         } else if(respCode == 63) {
            MapZone2.setGameState(10);
            ItemSorter.setMode(9);
            msg = "You were signed out.";
            AsyncModelLoader.setVersionLabels(msg, "Please sign in again.", "");
            return;
         } else if(respCode == 65 || respCode == 67) {
            MapZone2.setGameState(10);
            ItemSorter.setMode(9);
            msg = "Failed to login.";
            AsyncModelLoader.setVersionLabels(msg, "Please try again.", "");
            return;
         } else if(respCode == 71) {
            // Codes 71 and 73 set state 10 here and again at the tail; the mode they choose (7 or
            // 6) survives only if the tail does not replace it with mode 9.
            MapZone2.setGameState(10);
            ItemSorter.setMode(7);
            msg = "There was a problem updating your DOB.";
            String msg1 = "Please try again later. If the problem ";
            String msg2 = "persists, please contact Examplesoft Support.";
            AsyncModelLoader.setVersionLabels(msg, msg1, msg2);
         } else if(respCode == 73) {
            MapZone2.setGameState(10);
            ItemSorter.setMode(6);
            msg = "Your date of birth information is waiting";
            String msg1 = "to be reviewed by our staff.";
            String msg2 = "It will be processed shortly.";
            AsyncModelLoader.setVersionLabels(msg, msg1, msg2);
         } else if(respCode == 72) {
            // Code 72 shows no text and selects mode 32.
            MapZone2.setGameState(10);
            ItemSorter.setMode(32);
         } else {
            // Reached by every code not listed above, for example 0, 15 or 21, which all get the
            // same generic two lines.
            msg = "Unexpected server response";
            AsyncModelLoader.setVersionLabels(msg, "Please try using a different world.", "");
         }
      }

      // Common tail for every branch that did not return early.
      MapZone2.setGameState(10);
      // Another login attempt started meanwhile
      if(prevLoginToken != CacheDirectory.loginToken) {
         return;
      }

      // If the token is unchanged and the client is still in the LOGIN state, mode 9 replaces
      // whatever mode a branch chose; for example code 3 ends in mode 9, not mode 3.
      if(GameClient.gameState == GameState.LOGIN) {
         ItemSorter.setMode(9);
      }
   }

   /**
    * Returns the cached ObjectDef only when id lies in 0..cache.length-1 and that slot is filled.
    * Otherwise it builds a new ObjectDef and does not store it, so an out-of-range id or an empty
    * slot yields a fresh instance on every call.
    */
   public static ObjectDef getOrCreateDef(int id) {
      if(id >= 0 && id < ObjectDef.cache.length && ObjectDef.cache[id] != null) {
         return ObjectDef.cache[id];
      }
      return new ObjectDef(id);
   }

   /**
    * Normalises userId before the visibility check: 11 becomes 10 and 5..8 collapse to 4, so
    * userId 7 is checked as 4. Every other value passes through unchanged.
    */
   public static final boolean isAllowed(int modelId, int userId) {
      ObjectDefinition definition = MapZone2.loadDefinition(modelId);
      if(userId == 11) {
         userId = 10;
      }

      if(userId >= 5 && userId <= 8) {
         userId = 4;
      }

      return definition.isVisibleFor(userId);
   }

   // Dispatches a script opcode to its handler by opcode range.
   public static int executeScriptOp(int opcode, boolean flag) {
      // Return protocol: 1 means handled, and 2 means this method does not handle the opcode. That
      // is also the fallback at the end for gaps such as 103..199 or 1506..1599. Delegated ranges
      // return whatever the delegate returns. The flag selects which current-component slot is
      // read or written: primaryFont when true, secondaryFont when false.
      SpriteFrame comp;
      SpriteFrame RSComponent;
      SpriteFrame RSComponent1;
      // Below 1000, only ops 100, 101, 102, 200 and 201 are handled; every other opcode reaches
      // the final return 2.
      if(opcode < 1000) {
         if(opcode == 100) {
            // Op 100 takes three operands: parent component id, kind and child index. Subtracting
            // 3 first and then reading upward yields them in the order the script pushed them.
            ScriptState.stackPointer -= 3;
            int RSCompParent = RegionLoader.spriteIds[ScriptState.stackPointer];
            int kind = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            int index = RegionLoader.spriteIds[ScriptState.stackPointer + 2];
            // Kind 0 is rejected with an unchecked exception before the parent is looked up.
            if(kind == 0) {
               throw new RuntimeException();
            }
            SpriteFrame comp1 = World.interfaceLoader.getComponentById(RSCompParent);
            // A parent without a child array gets one sized exactly index + 1.
            if(comp1.children == null) {
               comp1.children = new SpriteFrame[index + 1];
            }
            SpriteFrame child;

            // A too-short array is replaced by one of index + 1 slots with the old children copied
            // over. For example, 3 slots and index 5 give 6 slots, with slots 3..5 null.
            if(comp1.children.length <= index) {
               SpriteFrame[] expanded = new SpriteFrame[index + 1];

               for(int i1 = 0; i1 < comp1.children.length; ++i1) {
                  expanded[i1] = comp1.children[i1];
               }

               comp1.children = expanded;
            }

            // Children must be created without gaps: creating index 4 while slot 3 is null throws
            // with a message built from index - 1. Index 0 always passes, and an occupied target
            // slot is simply overwritten below.
            if(index > 0 && comp1.children[index - 1] == null) {
               throw new RuntimeException(ViewHelper.appendInt(index - 1, ""));
            }

            // The child stores its parent id in currentFrame (and hitIndex) and its own slot
            // number in previousFrame; op 101 uses these two fields to find and clear the slot,
            // and op 1702 reports previousFrame.
            child = new SpriteFrame();
            child.kind = kind;
            child.hitIndex = child.currentFrame = comp1.currentFrame;
            child.previousFrame = index;
            child.enabled = true;
            // Only kind 12 children get a text-editing binding: a TextEditor with two buffers, a
            // viewport controller and a pair of key tables.
            if(kind == 12) {
               CacheInitializer binding = new CacheInitializer();
               TextEditor editor = new TextEditor();
               TextBuffer buffer = new TextBuffer();
               editor.buffer = buffer;
               TextBuffer setText = new TextBuffer();
               editor.setText = setText;
               editor.active = false;
               editor.enabled = true;
               editor.scrollX = 0;
               editor.handleTouch = false;
               editor.dragAnchor = 0;
               editor.enforceMaxSize = 0;
               editor.filterText = 0;
               editor.caret = 0;
               editor.acceptsChar = 0;
               editor.scrollY = 0;
               editor.lineOffset = 0;
               // Both size limits start at Integer.MAX_VALUE, so a new editor has no length cap
               // until something lowers them.
               editor.maxLength = Integer.MAX_VALUE;
               editor.maxSize = Integer.MAX_VALUE;
               editor.paddingLeft = 0;
               editor.paddingTop = 0;
               editor.paddingRight = 0;
               editor.paddingBottom = 0;
               // reflowAll runs only when wordWrap actually changes.
               if(buffer.wordWrap != 1) {
                  buffer.wordWrap = 1;
                  buffer.reflowAll();
               }
               if(setText.wordWrap != 1) {
                  setText.wordWrap = 1;
                  setText.reflowAll();
               }
               binding.init = editor;
               binding.viewport = new ViewportController();
               // Per-key and per-char mode tables hold 112 key codes and 192 chars, and every
               // entry starts at 3. Ops 1633 and 1634 read these same arrays back through
               // getCanvas.
               TaggedHolder canvas = new TaggedHolder(18, false);
               int[] keyCodes = new int[112];
               canvas.primary = keyCodes;
               int[] keyChars = new int[192];
               canvas.secondary = keyChars;
               Arrays.fill(keyCodes, 3);
               Arrays.fill(keyChars, 3);
               binding.holder = canvas;
               child.binding = binding;
               // Key codes 1 through 12 are switched to mode 0.
               for(int key = 1; key <= 12; key++) {
                  child.binding.holder.setModeForCode(key, 0);
               }
               // Control characters are disabled
               for(char ch = '\0'; ch < ' '; ch++) {
                  child.binding.holder.setModeForChar(ch, 0);
               }
               child.binding.holder.setModeForChar('\u0080', 0);
               child.binding.holder.setModeForCode(82, 2);
               child.binding.holder.setModeForCode(81, 2);
               child.binding.holder.setModeForCode(86, 2);
               // The two CallbackTask instances wrap the same child and differ only in their tag,
               // 0 for the change listener and 1 for the redraw listener.
               child.getSettings().changeListener = new CallbackTask(child, 0);
               child.getSettings().redrawListener = new CallbackTask(child, 1);
            }

            // The child goes into its slot only after the binding is complete. It then becomes the
            // current component for this flag, so the script's following ops act on it.
            comp1.children[index] = child;
            if(flag) {
               RegionLoader.primaryFont = child;
            } else {
               RegionLoader.secondaryFont = child;
            }

            Renderer.markDirty(comp1);
            return 1;
         }

         // Op 101 removes the current component from its parent by nulling the slot its
         // previousFrame names. Later siblings stay where they are, so the array can have a hole,
         // and a later op 100 just after that hole throws. The current-component slot itself is
         // not cleared.
         if(opcode == 101) {
            if(flag) {
               comp = RegionLoader.primaryFont;
            } else {
               comp = RegionLoader.secondaryFont;
            }

            RSComponent = World.interfaceLoader.getComponentById(comp.currentFrame);
            RSComponent.children[comp.previousFrame] = null;
            Renderer.markDirty(RSComponent);
            return 1;
         }

         if(opcode == 102) {
            // Op 102 pops a parent id and drops its whole child array; the next op 100 on that
            // parent rebuilds the array sized to the index it asks for.
            RSComponent = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
            RSComponent.children = null;
            Renderer.markDirty(RSComponent);
            return 1;
         }

         if(opcode == 200) {
            // Op 200 pops a parent id and a child index and pushes 1 and selects the child when it
            // is found. A child index of -1 always pushes 0, whatever getChildComponent returned.
            ScriptState.stackPointer -= 2;
            int parentId = RegionLoader.spriteIds[ScriptState.stackPointer];
            int childIndex = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            SpriteFrame found = World.interfaceLoader.getChildComponent(parentId, childIndex);
            if(found != null && childIndex != -1) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = 1;
               if(flag) {
                  RegionLoader.primaryFont = found;
               } else {
                  RegionLoader.secondaryFont = found;
               }

               return 1;
            } else {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
               return 1;
            }
         }

         if(opcode == 201) {
            // Op 201 pops a component id and pushes 1 or 0; unlike op 200 its only check is for a
            // null result.
            RSComponent1 = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
            if(RSComponent1 != null) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = 1;
               if(flag) {
                  RegionLoader.primaryFont = RSComponent1;
               } else {
                  RegionLoader.secondaryFont = RSComponent1;
               }

               return 1;
            } else {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
               return 1;
            }
         }
      } else {
         // Ranges 1000..1499 and 2000..2499 go to the same five handlers with the same flag. The
         // local ranges below show the pattern: each 15xx–18xx getter reads the flag-selected
         // component, and its 25xx–28xx twin pops a component id instead.
         if(opcode < 1100) {
            return InterfaceLoader.executeScriptOp(opcode, flag);
         }

         if(opcode < 1200) {
            return ComponentType.executeComponentOp(opcode, flag);
         }

         if(opcode < 1300) {
            return CacheFileNames.executeLocaleOp(opcode, flag);
         }

         if(opcode < 1400) {
            return Widget2.executeInterfaceOp(opcode, flag);
         }

         if(opcode < 1500) {
            return WorkerTask2.applyProperty(opcode, flag);
         }

         if(opcode < 1600) {
            // 1500..1599 handles only 1500..1505, reading the flag-selected component; other
            // opcodes in the range fall through to return 2.
            if(flag) {
               comp = RegionLoader.primaryFont;
            } else {
               comp = RegionLoader.secondaryFont;
            }

            if(opcode == 1500) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.cropRight;
               return 1;
            }

            if(opcode == 1501) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.boundsWidth;
               return 1;
            }

            if(opcode == 1502) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.scaleX;
               return 1;
            }

            if(opcode == 1503) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.scaleY;
               return 1;
            }

            if(opcode == 1504) {
               // Booleans are pushed as 1 or 0 because the stack holds only ints.
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.hasTransparency?1:0;
               return 1;
            }

            if(opcode == 1505) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.hitIndex;
               return 1;
            }
         } else if(opcode < 1700) {
            if(flag) {
               comp = RegionLoader.primaryFont;
            } else {
               comp = RegionLoader.secondaryFont;
            }

            if(opcode == 1600) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.bufferSize;
               return 1;
            }

            if(opcode == 1601) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.zOrder;
               return 1;
            }

            if(opcode == 1602) {
               // Op 1602 pushes the editor's buffer text for a kind 12 component that has editor
               // settings, and textBefore in every other case.
               if(comp.kind == 12) {
                  TextEditor editor = comp.getSettings();
                  if(editor != null) {
                     RegionLoader.labels[CursorHelper.frameIndex++] = editor.buffer.getText();
                     return 1;
                  }
               }

               RegionLoader.labels[CursorHelper.frameIndex++] = comp.textBefore;
               return 1;
            }

            if(opcode == 1603) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.brightness;
               return 1;
            }

            if(opcode == 1604) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.contrast;
               return 1;
            }

            if(opcode == 1605) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.maxWidth;
               return 1;
            }

            if(opcode == 1606) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.marginBottom;
               return 1;
            }

            if(opcode == 1607) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.autoSize;
               return 1;
            }

            if(opcode == 1608) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.spacing;
               return 1;
            }

            if(opcode == 1609) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.columns;
               return 1;
            }

            if(opcode == 1610) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.rows;
               return 1;
            }

            if(opcode == 1611) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.hueShift;
               return 1;
            }

            if(opcode == 1612) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.blurRadius;
               return 1;
            }

            if(opcode == 1613) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.fillStyle.code;
               return 1;
            }

            // Opcodes 1615 and 1616 have no branch and end in return 2.
            ViewportController viewportController;
            if(opcode == 1614) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.needsLayout?1:0;
               return 1;
            }

            if(opcode == 1617) {
               viewportController = comp.getLayout();
               // Ops 1617, 1618 and 1620 push 0 when the component has no layout controller.
               RegionLoader.spriteIds[ScriptState.stackPointer++] = viewportController != null?viewportController.javaMajorVersion:0;
               return 1;
            }

            if(opcode == 1618) {
               viewportController = comp.getLayout();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = viewportController != null?viewportController.javaMinorVersion:0;
               return 1;
            }

            if(opcode == 1619) {
               TextEditor editor = comp.getSettings();
               // Op 1619 pushes the text of the editor's second buffer, or "" without an editor.
               RegionLoader.labels[CursorHelper.frameIndex++] = editor != null?editor.setText.getText():"";
               return 1;
            }

            if(opcode == 1620) {
               viewportController = comp.getLayout();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = viewportController != null?viewportController.javaPatchVersion:0;
               return 1;
            }

            // Each editor getter from 1621 on pushes 0 when the component has no editor settings,
            // so a script cannot tell a missing editor from a zero value.
            TextEditor editor;
            if(opcode == 1621) {
               editor = comp.getSettings();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = editor != null?editor.buffer.maxWidth:0;
               return 1;
            }

            if(opcode == 1622) {
               editor = comp.getSettings();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = editor != null?editor.buffer.wrapMode:0;
               return 1;
            }

            if(opcode == 1623) {
               editor = comp.getSettings();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = editor != null?editor.maxSize:0;
               return 1;
            }

            if(opcode == 1624) {
               editor = comp.getSettings();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = editor != null && editor.active?1:0;
               return 1;
            }

            if(opcode == 1625) {
               editor = comp.getSettings();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = editor != null && editor.enabled?1:0;
               return 1;
            }

            // Op 1626 reserves its string slot first and then fills it with the text that
            // buffer.getGlyphs returns for acceptsChar and caret, passed as stored rather than
            // sorted. Without an editor it pushes "".
            if(opcode == 1626) {
               editor = comp.getSettings();
               String[] labels = RegionLoader.labels;
               int slot = CursorHelper.frameIndex++;
               String text = "";
               if(editor != null) {
                  int anchor = editor.acceptsChar;
                  int caret = editor.caret;
                  text = editor.buffer.getGlyphs(anchor, caret).getText();
               }

               labels[slot] = text;
               return 1;
            }

            // Op 1627 pushes the two positions in ascending order: acceptsChar 9 with caret 4
            // pushes 4 and then 9. Without an editor both are 0.
            if(opcode == 1627) {
               editor = comp.getSettings();
               int anchor = 0;
               if(editor != null) {
                  anchor = editor.acceptsChar;
               }

               int caret = 0;
               if(editor != null) {
                  caret = editor.caret;
               }

               RegionLoader.spriteIds[ScriptState.stackPointer++] = Math.min(anchor, caret);
               RegionLoader.spriteIds[ScriptState.stackPointer++] = Math.max(anchor, caret);
               return 1;
            }

            if(opcode == 1628) {
               editor = comp.getSettings();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = editor != null?editor.caret:0;
               return 1;
            }

            if(opcode == 1629) {
               editor = comp.getSettings();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = editor != null?editor.buffer.wordWrap:0;
               return 1;
            }

            if(opcode == 1630) {
               editor = comp.getSettings();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = editor != null?editor.dragAnchor:0;
               return 1;
            }

            if(opcode == 1631) {
               editor = comp.getSettings();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = editor != null?editor.filterText:0;
               return 1;
            }

            if(opcode == 1632) {
               editor = comp.getSettings();
               RegionLoader.spriteIds[ScriptState.stackPointer++] = editor != null?editor.buffer.widthMode:0;
               return 1;
            }

            TaggedHolder ort;
            int[] stack;
            int top;
            // Op 1633 overwrites the top operand instead of popping and pushing, so stack depth is
            // unchanged. A key code that isValidKeyCode rejects, or a component without a canvas,
            // yields 0.
            if(opcode == 1633) {
               ort = comp.getCanvas();
               stack = RegionLoader.spriteIds;
               top = ScriptState.stackPointer - 1;
               int result = 0;
               if(ort != null) {
                  int keyCode = stack[top];
                  if(TaggedHolder.isValidKeyCode(keyCode)) {
                     result = ((int[]) ort.primary)[keyCode];
                  }
               }

               stack[top] = result;
               return 1;
            }

            if(opcode == 1634) {
               ort = comp.getCanvas();
               stack = RegionLoader.spriteIds;
               top = ScriptState.stackPointer - 1;
               int result = 0;
               if(ort != null) {
                  // The cast keeps only the low 16 bits of the operand: 65601 (0x10041) becomes
                  // char 65. The result is checked with isValidKeyChar before it indexes the char
                  // table.
                  char keyChar = (char) stack[top];
                  if(TaggedHolder.isValidKeyChar(keyChar)) {
                     result = ((int[]) ort.secondary)[keyChar];
                  }
               }

               stack[top] = result;
               return 1;
            }
         } else if(opcode < 1800) {
            DownloadChunk decoder = Gzip.decoder;
            if(flag) {
               comp = RegionLoader.primaryFont;
            } else {
               comp = RegionLoader.secondaryFont;
            }

            // 1700..1799 handles 1700..1702 and 1707..1709 for the flag-selected component; every
            // other opcode in the range returns 2.
            if(opcode == 1700) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.cursorPos;
               return 1;
            }

            if(opcode == 1701) {
               // Op 1701 pushes rightBound only while cursorPos is not -1, and 0 otherwise.
               if(comp.cursorPos != -1) {
                  RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.rightBound;
               } else {
                  RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
               }

               return 1;
            }

            if(opcode == 1702) {
               // For a child created by op 100 this is its slot index in the parent.
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.previousFrame;
               return 1;
            }

            if(opcode == 1707) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = comp.isExpanded()?1:0;
               return 1;
            }

            if(opcode == 1708) {
               CacheFiles.resetFrame(comp);
               return 1;
            }

            if(opcode == 1709) {
               Renderer.markDirty(comp);
               return 1;
            }
         } else if(opcode < 1900) {
            DownloadChunk modelLoader = EntityDef.modelLoader;
            if(flag) {
               comp = RegionLoader.primaryFont;
            } else {
               comp = RegionLoader.secondaryFont;
            }

            if(opcode == 1800) {
               // Takes bits 11..16 of heightOf's result: shift right by 11 and keep 6 bits. For
               // example 0x1F800 gives 63 and 0x800 gives 1.
               RegionLoader.spriteIds[ScriptState.stackPointer++] = SceneHelper.heightOf(comp) >> 11 & 63;
               return 1;
            }

            if(opcode == 1801) {
               // Scripts pass a 1-based number: popping 1 reads fileNames[0]. A number past the
               // array's length, a null array or a null entry pushes "".
               int nameIndex = RegionLoader.spriteIds[--ScriptState.stackPointer] - 1;
               String[] fnames = comp.fileNames;
               if(fnames != null && nameIndex < fnames.length) {
                  String fileName = fnames[nameIndex];
                  if(fileName != null) {
                     RegionLoader.labels[CursorHelper.frameIndex++] = fileName;
                     return 1;
                  }
               }

               RegionLoader.labels[CursorHelper.frameIndex++] = "";
               return 1;
            }

            if(opcode == 1802) {
               // A null hint is pushed as "" so the string stack never holds null from this op.
               String hint = comp.hint;
               if(hint == null) {
                  RegionLoader.labels[CursorHelper.frameIndex++] = "";
                  return 1;
               }

               RegionLoader.labels[CursorHelper.frameIndex++] = hint;
               return 1;
            }
         } else if(opcode < 2000) {
            // 1900..1999 and 2900..2999 both go to ItemSorter.executeOp with the flag.
            return ItemSorter.executeOp(opcode, flag);
         } else if(opcode < 2100) {
            return InterfaceLoader.executeScriptOp(opcode, flag);
         } else if(opcode < 2200) {
            return ComponentType.executeComponentOp(opcode, flag);
         } else if(opcode < 2300) {
            return CacheFileNames.executeLocaleOp(opcode, flag);
         } else if(opcode < 2400) {
            return Widget2.executeInterfaceOp(opcode, flag);
         } else if(opcode < 2500) {
            return WorkerTask2.applyProperty(opcode, flag);
         } else if(opcode < 2600) {
            // 2500..2599 pops the component id before checking the opcode, so an unhandled opcode
            // such as 2506 still consumes one operand and then returns 2.
            RSComponent1 = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
            if(opcode == 2500) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = RSComponent1.cropRight;
               return 1;
            }

            if(opcode == 2501) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = RSComponent1.boundsWidth;
               return 1;
            }

            if(opcode == 2502) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = RSComponent1.scaleX;
               return 1;
            }

            if(opcode == 2503) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = RSComponent1.scaleY;
               return 1;
            }

            if(opcode == 2504) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = RSComponent1.hasTransparency?1:0;
               return 1;
            }

            if(opcode == 2505) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = RSComponent1.hitIndex;
               return 1;
            }
         } else if(opcode < 2700) {
            // 2600..2699 is delegated without the flag.
            return FontTableReader.executeOpcode(opcode);
         } else if(opcode < 2800) {
            DownloadChunk store = ClientHelper.store;
            if(opcode == 2700) {
               RSComponent1 = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
               RegionLoader.spriteIds[ScriptState.stackPointer++] = RSComponent1.cursorPos;
               return 1;
            }

            if(opcode == 2701) {
               RSComponent1 = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
               if(RSComponent1.cursorPos != -1) {
                  RegionLoader.spriteIds[ScriptState.stackPointer++] = RSComponent1.rightBound;
               } else {
                  RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
               }

               return 1;
            }

            if(opcode == 2702) {
               // Op 2702 pops an id and pushes 1 when openSubInterfaces has an entry for it,
               // otherwise 0.
               int id = RegionLoader.spriteIds[--ScriptState.stackPointer];
               IdGenerator entry = (IdGenerator) GameClient.openSubInterfaces.get(id);
               if(entry != null) {
                  RegionLoader.spriteIds[ScriptState.stackPointer++] = 1;
                  return 1;
               }

               RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
               return 1;
            }

            if(opcode == 2706) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.clientValue;
               return 1;
            }

            if(opcode == 2707) {
               RSComponent1 = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
               RegionLoader.spriteIds[ScriptState.stackPointer++] = RSComponent1.isExpanded()?1:0;
               return 1;
            }

            if(opcode == 2708) {
               RSComponent1 = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
               CacheFiles.resetFrame(RSComponent1);
               return 1;
            }

            if(opcode == 2709) {
               RSComponent1 = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
               Renderer.markDirty(RSComponent1);
               return 1;
            }
         } else if(opcode < 2900) {
            // As in the 25xx block, the component id is popped before the opcode is checked, so
            // 2803..2899 also consume one operand before returning 2.
            RSComponent1 = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
            if(opcode == 2800) {
               RegionLoader.spriteIds[ScriptState.stackPointer++] = SceneHelper.heightOf(RSComponent1) >> 11 & 63;
               return 1;
            }

            if(opcode == 2801) {
               // The component id is popped first at the line above, so the script pushes the
               // 1-based name number before the component id.
               int nameIndex = RegionLoader.spriteIds[--ScriptState.stackPointer] - 1;
               String[] fnames = RSComponent1.fileNames;
               if(fnames != null && nameIndex < fnames.length) {
                  String fileName = fnames[nameIndex];
                  if(fileName != null) {
                     RegionLoader.labels[CursorHelper.frameIndex++] = fileName;
                     return 1;
                  }
               }

               RegionLoader.labels[CursorHelper.frameIndex++] = "";
               return 1;
            }

            if(opcode == 2802) {
               String hint = RSComponent1.hint;
               if(hint == null) {
                  RegionLoader.labels[CursorHelper.frameIndex++] = "";
                  return 1;
               }

               RegionLoader.labels[CursorHelper.frameIndex++] = hint;
               return 1;
            }
         } else {
            if(opcode < 3000) {
               return ItemSorter.executeOp(opcode, flag);
            }

            if(opcode < 3200) {
               return ScriptCommands.executeCommand(opcode, flag);
            }

            if(opcode < 3300) {
               return Renderer.executeRenderOp(opcode);
            }

            if(opcode < 3400) {
               return CacheFileNames.handleStateOp(opcode);
            }

            if(opcode < 3500) {
               // Op 3400 pops a definition id and a key, then pushes the label paired with the
               // first matching key among the first count entries. If none matches it pushes
               // definition.name, so exactly one string is pushed in either case.
               if(opcode == 3400) {
                  ScriptState.stackPointer -= 2;
                  int defId = RegionLoader.spriteIds[ScriptState.stackPointer];
                  int key = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
                  ClientState definition = ObjectDefinition.getDefinition(defId);
                  boolean found = false;

                  for(int k = 0; k < definition.count; ++k) {
                     if(key == definition.keys[k]) {
                        RegionLoader.labels[CursorHelper.frameIndex++] = definition.labels[k];
                        found = true;
                        break;
                     }
                  }

                  // No entry for the key: push the default string
                  if(!found) {
                     RegionLoader.labels[CursorHelper.frameIndex++] = definition.name;
                  }

                  return 1;
               }

               if(opcode == 3408) {
                  // Op 3408 pops four operands. It searches only a definition whose firstChar and
                  // secondChar equal the first two. Otherwise it pushes a placeholder: the string
                  // "null" when parentKey is 115, else int 0.
                  ScriptState.stackPointer -= 4;
                  int parentId = RegionLoader.spriteIds[ScriptState.stackPointer];
                  int parentKey = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
                  int defId = RegionLoader.spriteIds[ScriptState.stackPointer + 2];
                  int key = RegionLoader.spriteIds[ScriptState.stackPointer + 3];
                  ClientState d = ObjectDefinition.getDefinition(defId);
                  if(parentId == d.firstChar && parentKey == d.secondChar) {
                     boolean found = false;

                     for(int k = 0; k < d.count; ++k) {
                        if(key == d.keys[k]) {
                           // 115 is 's': the values are strings
                           if(parentKey == 115) {
                              RegionLoader.labels[CursorHelper.frameIndex++] = d.labels[k];
                           } else {
                              // With a matching key, parentKey 105 for example pushes d.values[k]
                              // onto the int stack, so the net change to that stack is -3.
                              RegionLoader.spriteIds[ScriptState.stackPointer++] = d.values[k];
                           }

                           found = true;
                           break;
                        }
                     }

                     if(!found) {
                        if(parentKey == 115) {
                           RegionLoader.labels[CursorHelper.frameIndex++] = d.name;
                           return 1;
                        }

                        // With no matching key and a non-string parentKey, defaultValue is pushed.
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = d.defaultValue;
                     }

                     return 1;
                  }

                  if(parentKey == 115) {
                     RegionLoader.labels[CursorHelper.frameIndex++] = "null";
                     return 1;
                  }

                  RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                  return 1;
               }

               if(opcode == 3411) {
                  int defId = RegionLoader.spriteIds[--ScriptState.stackPointer];
                  ClientState holder = ObjectDefinition.getDefinition(defId);
                  // Op 3411 pops a definition id and pushes its entry count.
                  RegionLoader.spriteIds[ScriptState.stackPointer++] = holder.count;
                  return 1;
               }

               // Any other 34xx opcode is left unhandled.
               return 2;
            }

            if(opcode < 3600) {
               // The 3500 ops replace the top operand in place, like 1633.
               int top = ScriptState.stackPointer - 1;
               if(opcode == 3500) {
                  int keyCode = RegionLoader.spriteIds[top];
                  RegionLoader.spriteIds[top] = GameClient.inputBuffer.isDown(keyCode) ? 1 : 0;
                  return 1;
               }

               if(opcode == 3501) {
                  int keyCode = RegionLoader.spriteIds[top];
                  InputBuffer input = GameClient.inputBuffer;
                  // Ops 3501 and 3502 push 0 for key codes outside 0..111 without touching the
                  // flag arrays; op 3500 leaves range handling to isDown.
                  RegionLoader.spriteIds[top] = keyCode >= 0 && keyCode < 112 ? (input.pressedFlags[keyCode] ? 1 : 0) : 0;
                  return 1;
               }

               if(opcode == 3502) {
                  int keyCode = RegionLoader.spriteIds[top];
                  InputBuffer input = GameClient.inputBuffer;
                  RegionLoader.spriteIds[top] = keyCode >= 0 && keyCode < 112 ? (input.heldFlags[keyCode] ? 1 : 0) : 0;
                  return 1;
               }

               return 2;
            }

            if(opcode < 3700) {
               return CacheFileNames.handleStringOp(opcode);
            }

            if(opcode < 3800) {
               // Every opcode in 3700..3799 returns 2.
               DownloadChunk sourceA = Model2.sourceA;
               return 2;
            }

            if(opcode < 3900) {
               return Widget2.executeClientOp(opcode);
            }

            if(opcode < 4000) {
               return ClientState2.executeOpcode(opcode);
            }

            if(opcode < 4100) {
               return CacheFileNames.handleMathOp(opcode);
            }

            if(opcode < 4200) {
               return ScriptOps4.runScriptOp(opcode);
            }

            if(opcode < 4300) {
               return ScriptOps.executeOp(opcode);
            }

            if(opcode < 5100) {
               return TlsSocket.runOpcode(opcode);
            }

            if(opcode < 5400) {
               // In 5300..5399 only 5306..5310 are handled. Op 5306 pushes 1 when the keyboard is
               // not locked, else 2.
               BigInteger modulus = CryptoKeys.modulus;
               if(opcode == 5306) {
                  RegionLoader.spriteIds[ScriptState.stackPointer++] = !GameClient.keyboardLocked ? 1 : 2;
                  return 1;
               }

               int value;
               if(opcode == 5307) {
                  // Ops 5307 and 5309 pop one value and act only on 1 or 2.
                  value = RegionLoader.spriteIds[--ScriptState.stackPointer];
                  if(value == 1 || value == 2) {
                     HttpMethod.applyScreenMode(value);
                     return 1;
                  }
               } else {
                  if(opcode == 5308) {
                     RegionLoader.spriteIds[ScriptState.stackPointer++] = TileView.preferences.version;
                     return 1;
                  }

                  if(opcode == 5309) {
                     value = RegionLoader.spriteIds[--ScriptState.stackPointer];
                     if(value == 1 || value == 2) {
                        TileView.preferences.version = value;
                        // Op 5309 stores the new preference value and then calls
                        // SpriteBank.saveState.
                        SpriteBank.saveState();
                        return 1;
                     }
                  } else {
                     if(opcode == 5310) {
                        // Op 5310 discards one operand and reports success.
                        --ScriptState.stackPointer;
                        return 1;
                     }

                     return 2;
                  }
               }

               // Reached when 5307 or 5309 gets a value other than 1 or 2: the operand is consumed
               // and the op still counts as handled.
               return 1;
            }

            if(opcode < 5600) {
               return WidgetRenderer.executeScriptOp(opcode);
            }

            if(opcode < 5700) {
               // Only 5630 is handled in 5600..5699; it sets volume to a fixed 250.
               if(opcode == 5630) {
                  GameClient.volume = 250;
                  return 1;
               }
            } else {
               if(opcode < 6300) {
                  return TaskRunner.handleOp(opcode);
               }

               if(opcode < 6600) {
                  return WorkerTask2.runSystemCall(opcode);
               }

               if(opcode < 6700) {
                  return ScriptOps3.execute(opcode);
               }

               if(opcode < 6800) {
                  return CacheFileNames.handleTimeOp(opcode);
               }

               // In 6800..6899 only 6809 is handled: it pops a definition id and pushes that
               // definition's name.
               if(opcode < 6900) {
                  if(opcode == 6809) {
                     ObjectDefinition definition = MapZone2.loadDefinition(RegionLoader.spriteIds[--ScriptState.stackPointer]);
                     RegionLoader.labels[CursorHelper.frameIndex++] = definition.name;
                     return 1;
                  }
               } else if(opcode >= 7100) {
                  if(opcode < 7200) {
                     // Op 7108 pushes the fullscreen flag as 1 or 0; other 71xx opcodes return 2.
                     if(opcode == 7108) {
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.fullscreen?1:0;
                        return 1;
                     }
                  } else if(opcode >= 7300) {
                     if(opcode < 7500) {
                        // 7300..7499 and 7700..8099 both go to CacheFiles.executeFileOp, while
                        // 7600..7699 always returns 2.
                        return CacheFiles.executeFileOp(opcode);
                     }

                     if(opcode < 7600) {
                        return Call.dispatch(opcode);
                     }

                     if(opcode < 7700) {
                        SessionLists sessionState = TlsSocket.sessionState;
                        return 2;
                     }

                     if(opcode < 8100) {
                        return CacheFiles.executeFileOp(opcode);
                     }
                  }
               }
            }
         }
      }

      // Fallback for every opcode that no branch handled or delegated.
      return 2;
   }

   /**
    * Returns the cached Message for imageId, or decodes one into a new Message with default fields
    * and caches it. Later calls for the same id get the same instance while primaryCache holds it.
    */
   public static Message loadDefinition(int imageId) {
      Message message = (Message) Message.primaryCache.get((long) imageId);
      if(message != null) {
         return message;
      }
      // A null result leaves every default in place, and that default Message is still cached
      // below.
      byte[] data = Message.indexArchive.getFileDecoded(32, imageId, null);
      message = new Message();
      message.dataId = -1;
      message.textId = 16777215;
      message.iconId = 70;
      message.imageId = -1;
      message.objectIndex = -1;
      message.secondaryObjectIndex = -1;
      message.tertiaryObjectIndex = -1;
      message.seqNumber = 0;
      message.flagsValue = 0;
      message.counter = -1;
      message.template = "";
      message.scriptIndex = -1;
      message.scriptOffset = 0;
      message.primaryIndex = -1;
      message.secondaryIndex = -1;
      if(data != null) {
         PacketBuffer in = new PacketBuffer(data);

         // Reads opcode-tagged fields until a 0 opcode. An unknown opcode reads no payload, so the
         // next byte is taken as another opcode.
         while(true) {
            int opcode = in.readUnsignedByte();
            if(opcode == 0) {
               break;
            }

            if(opcode == 1) {
               message.dataId = in.readSmartOrMinusOne();
            } else if(opcode == 2) {
               message.textId = in.readMediumOrderA();
            } else if(opcode == 3) {
               message.imageId = in.readSmartOrMinusOne();
            } else if(opcode == 4) {
               message.secondaryObjectIndex = in.readSmartOrMinusOne();
            } else if(opcode == 5) {
               message.objectIndex = in.readSmartOrMinusOne();
            } else if(opcode == 6) {
               message.tertiaryObjectIndex = in.readSmartOrMinusOne();
            } else if(opcode == 7) {
               message.seqNumber = in.readShortSigned();
            } else if(opcode == 8) {
               message.template = in.readCString();
            } else if(opcode == 9) {
               message.iconId = in.readUnsignedShort();
            } else if(opcode == 10) {
               message.flagsValue = in.readShortSigned();
            } else if(opcode == 11) {
               // Opcode 11 sets counter to 0 without reading any bytes, while opcode 14 reads an
               // explicit counter.
               message.counter = 0;
            } else if(opcode == 12) {
               message.scriptIndex = in.readUnsignedByte();
            } else if(opcode == 13) {
               message.scriptOffset = in.readShortSigned();
            } else if(opcode == 14) {
               message.counter = in.readUnsignedShort();
            } else if(opcode == 17 || opcode == 18) {
               message.primaryIndex = in.readUnsignedShort();
               if(message.primaryIndex == '\uffff') {
                  message.primaryIndex = -1;
               }

               message.secondaryIndex = in.readUnsignedShort();
               if(message.secondaryIndex == '\uffff') {
                  message.secondaryIndex = -1;
               }

               int defaultIndex = -1;
               if(opcode == 18) {
                  defaultIndex = in.readUnsignedShort();
                  if(defaultIndex == '\uffff') {
                     defaultIndex = -1;
                  }
               }

               int count = in.readUnsignedByte();
               // offsets holds count + 1 read entries followed by the default index. Count 2, for
               // example, gives 4 slots: three read values and then defaultIndex, which is -1 for
               // opcode 17.
               message.offsets = new int[count + 2];

               for(int i = 0; i <= count; ++i) {
                  message.offsets[i] = in.readUnsignedShort();
                  if(message.offsets[i] == '\uffff') {
                     message.offsets[i] = -1;
                  }
               }

               message.offsets[count + 1] = defaultIndex;
            }
         }
      }

      // Cached under the same id it was looked up by, whether or not data was found.
      Message.primaryCache.put(message, (long) imageId);
      return message;
   }

   @Override
   public final void apply(ConfigDefinition2 def) {
      switch(mode) {
         case 0:
            // Builds a mask of bits 0..endBit. 31 is special-cased because Java masks shift counts
            // to 5 bits: 1 << 32 equals 1, which would give a mask of 0 instead of all ones.
            int mask = this.endBit == 31?-1:(1 << this.endBit + 1) - 1;
            // Clearing the bits below startBit leaves just the field: startBit 4 with endBit 7
            // gives 0xFF ^ 0xF = 0xF0.
            int fieldMask = mask ^ (1 << this.startBit) - 1;
            // The value is shifted into place and cut to the field: value 0x1A gives 0x1A0 & 0xF0
            // = 0xA0.
            int bits = this.value << this.startBit & fieldMask;
            // Writes only when the field differs, clearing it with the inverted mask before OR-ing
            // in the new bits, so every bit outside the field is kept.
            if((def.offsets[this.index] & fieldMask) != bits) {
               def.offsets[this.index] = def.offsets[this.index] & (fieldMask ^ -1) | bits;
            }
            break;
         default:
            // Same mask arithmetic as mode 0, but with value as the low bit, startBit as the high
            // bit and endBit as the number written.
            int mask1 = this.startBit == 31?-1:(1 << this.startBit + 1) - 1;
            int rangeMask = mask1 ^ (1 << this.value) - 1;
            int shifted = this.endBit << this.value & rangeMask;
            // An existing IntNode is updated in place and the method returns. A node of another
            // type is unlinked and replaced. A missing table is first created with
            // NodeHashTable(4).
            if(def.attributes != null) {
               LinkNode node;
               if((node = def.attributes.findNode(this.index)) != null) {
                  if(node instanceof IntNode) {
                     IntNode intNode = (IntNode) node;
                     if((intNode.value & rangeMask) != shifted) {
                        intNode.value = intNode.value & (rangeMask ^ -1) | shifted;
                     }

                     return;
                  }

                  // Replace a node of another type
                  node.unlink();
               }
            } else {
               def.attributes = new NodeHashTable(4);
            }

            // The new node holds only the shifted field bits, so every bit outside the range
            // starts at 0.
            def.attributes.addNode(new IntNode(shifted), (long) this.index);
      }

   }

   @Override
   public final void read(ByteReader buffer) {
      switch(this.mode) {
         case 0:
            this.index = buffer.readUnsignedShort();
            this.value = buffer.readInt();
            this.startBit = buffer.readUnsignedByte();
            this.endBit = buffer.readUnsignedByte();
            break;
         default:
            this.index = buffer.readInt();
            this.endBit = buffer.readInt();
            this.value = buffer.readUnsignedByte();
            this.startBit = buffer.readUnsignedByte();
      }

   }

}
