/*
 * Routes typed characters and key presses to the TextEditor of the focused SpriteFrame held in
 * target. Each filter method looks the key up in an int table on the frame's TaggedHolder: values
 * 2 and 3 make it act on the editor, and values 1 and 3 make it return true. Presses of codes 81
 * and 82 set flags that change how later keys move the caret, and isCodeAllowed clears them on
 * release. select and deselect move focus between frames, queue a MenuEntry on
 * GameClient.eventQueue when the editor's active state flips, and call updateActive.
 */
package app.render;

import app.compat.bridge.TaggedHolder;
import java.util.ArrayList;

public final class KeyboardHandler implements CharFilter2 {
   /**
    * Set while key code 81 is down. It is passed as the extend argument of every caret move, and
    * it lets code 84 type a newline in buffers whose wrapMode exceeds 1.
    */
   public boolean extending;
   /**
    * Set while key code 82 is down. It switches arrows to word or view-edge moves, 98/99 to
    * scrolling, 85/101 to word deletes and 102/103 to buffer ends, and it enables 48.
    */
   public boolean selecting;
   /**
    * Frame that receives input; while null, isCharAllowed and isIndexAllowed return false without
    * acting.
    */
   public SpriteFrame target;

   /**
    * Returns a fresh one-element array each call, so a caller's changes never reach another
    * caller.
    */
   public static int[] defaultFlags() {
      return new int[]{1};
   }

   /**
    * When the target's editor has handleTouch set, the holder's secondary table, indexed by the
    * char's code, decides whether the char is typed (2 or 3) and whether true is returned (1 or
    * 3). A missing target, a char CharUtil rejects, a missing or non-touch editor, or a missing
    * holder gives false even where the table holds 1.
    */
   @Override
   public final boolean isCharAllowed(char ch) {
      if (this.target == null) {
         return false;
      } else if (!CharUtil.isValidChar(ch)) {
         return false;
      } else {
         TextEditor editor = this.target.getSettings();
         if (editor != null && editor.handleTouch) {
            TaggedHolder holder = this.target.getCanvas();
            if (holder != null) {
               // The table is indexed only after isValidKeyChar accepts ch, here and in the return
               // check below.
               boolean validChar = TaggedHolder.isValidKeyChar(ch);
               int[] actions = (int[])holder.secondary;
               if (validChar) {
                  int action = actions[ch];
                  if (action == 2 || action == 3) {
                     editor.typeChar(ch);
                     Renderer.markDirty(this.target);
                  }
               }

               if (TaggedHolder.isValidKeyChar(ch)) {
                  int action = actions[ch];
                  if (action == 1 || action == 3) {
                     return true;
                  }
               }
            }

            return false;
         } else {
            return false;
         }
      }
   }

   /**
    * Uses the holder's primary table with the same scheme as isCharAllowed. Codes 81 and 82 only
    * set flags and need no editor. Every other handled code edits or moves through the target's
    * TextEditor and then marks the target dirty.
    */
   @Override
   public final boolean isIndexAllowed(int keyCode) {
      if (this.target == null) {
         return false;
      } else {
         TaggedHolder holder = this.target.getCanvas();
         if (holder == null) {
            return false;
         } else {
            boolean validKey = TaggedHolder.isValidKeyCode(keyCode);
            int[] actions = (int[])holder.primary;
            // unhandled keys leave this block without redrawing
            keyHandling: {
               if (validKey) {
                  int action = actions[keyCode];
                  if (action == 2 || action == 3) {
                     if (keyCode == 81) {
                        this.extending = true;
                     } else if (keyCode == 82) {
                        this.selecting = true;
                     } else if (this.target != null) {
                        TextEditor editor = this.target.getSettings();
                        if (editor != null && editor.handleTouch) {
                           // Code 13 drops focus, so target is null once this branch ends.
                           if (keyCode == 13) {
                              this.deselect();
                           } else {
                              TextBuffer buffer = editor.buffer;
                              // Code 48 selects 0 to the buffer length only while selecting;
                              // otherwise it does nothing but still reaches the redraw.
                              if (keyCode == 48) {
                                 if (this.selecting) {
                                    editor.setSelection(0, ((ArrayList)buffer.chars).size());
                                 }
                              } else if (keyCode == 84) {
                                 // Code 84 types a newline when dragAnchor is 0, or when extending
                                 // is held and wrapMode is above 1. Otherwise it queues a
                                 // MenuEntry carrying binding.slotsD and then drops focus.
                                 if (editor.dragAnchor == 0) {
                                    editor.typeChar('\n');
                                 } else if (this.extending && buffer.wrapMode > 1) {
                                    editor.typeChar('\n');
                                 } else {
                                    // The frame is captured before deselect clears target, so the
                                    // queued entry still points at it.
                                    SpriteFrame frame = this.target;
                                    CacheInitializer binding = frame.binding;
                                    MenuEntry entry = new MenuEntry();
                                    entry.target = frame;
                                    entry.params = binding.slotsD;
                                    boolean enabled = ArchiveSettings.enabled;
                                    GameClient.eventQueue.addLast(entry);
                                    this.deselect();
                                 }
                              } else if (keyCode == 85) {
                                 // Code 85 removes the selection if one exists. Otherwise it
                                 // deletes backwards: while selecting, from the start of the word
                                 // before the caret; else one char. Example: caret 5 with no
                                 // selection deletes 4 to 5 and collapses the selection to the
                                 // position delete returns. At caret 0 nothing happens.
                                 if (this.selecting) {
                                    if (!editor.deleteSelection()) {
                                       int caret = editor.caret;
                                       if (caret > 0) {
                                          int pos = buffer.delete(editor.wordBounds(caret - 1).first, editor.caret);
                                          editor.fireRedraw();
                                          editor.setSelection(pos, pos);
                                       }
                                    }
                                 } else if (!editor.deleteSelection()) {
                                    int caret = editor.caret;
                                    if (caret > 0) {
                                       int pos = buffer.delete(caret - 1, caret);
                                       editor.fireRedraw();
                                       editor.setSelection(pos, pos);
                                    }
                                 }
                              } else {
                                 boolean extend;
                                 int caret;
                                 int anchor;
                                 int pos;
                                 switch(keyCode) {
                                 // Code 96 moves left; while selecting, it jumps to the start of
                                 // the word containing caret - 1.
                                 case 96:
                                    if (this.selecting) {
                                       extend = this.extending;
                                       caret = editor.caret;
                                       if (caret > 0) {
                                          editor.moveCaretTo(editor.wordBounds(caret - 1).first, extend);
                                       }
                                       break;
                                    }

                                    extend = this.extending;
                                    caret = editor.caret;
                                    anchor = editor.acceptsChar;
                                    // acceptsChar serves as the selection's other end: with a
                                    // selection and extending off, the caret collapses to the
                                    // lower end instead of stepping. Example: caret 7 and
                                    // acceptsChar 3 move to 3; with no selection the caret steps
                                    // to 6.
                                    if (caret != anchor && !extend) {
                                       editor.moveCaretTo(Math.min(anchor, caret), extend);
                                       break;
                                    }

                                    if (caret > 0) {
                                       editor.moveCaretTo(caret - 1, extend);
                                    }
                                    break;
                                 // Code 97 mirrors 96 to the right: to the word end of caret + 1
                                 // while selecting, otherwise to the higher end or one char on,
                                 // stopping at the buffer length.
                                 case 97:
                                    if (this.selecting) {
                                       extend = this.extending;
                                       if (editor.caret < ((ArrayList)buffer.chars).size()) {
                                          editor.moveCaretTo(editor.wordBounds(editor.caret + 1).second, extend);
                                       }
                                       break;
                                    }

                                    extend = this.extending;
                                    caret = editor.caret;
                                    anchor = editor.acceptsChar;
                                    if (caret != anchor && !extend) {
                                       editor.moveCaretTo(Math.max(anchor, caret), extend);
                                       break;
                                    }

                                    if (caret < ((ArrayList)buffer.chars).size()) {
                                       editor.moveCaretTo(editor.caret + 1, extend);
                                    }
                                    break;
                                 // Code 98, while selecting, scrolls up one lineHeight, clamped at
                                 // 0, without moving the caret; otherwise moveLines moves the
                                 // caret up one line.
                                 case 98:
                                    if (this.selecting) {
                                       editor.scrollY = Math.max(0, editor.scrollY - buffer.lineHeight);
                                       break;
                                    }

                                    extend = this.extending;
                                    caret = editor.caret;
                                    if (caret > 0) {
                                       editor.moveCaretTo(buffer.moveLines(caret, -1), extend);
                                    }
                                    break;
                                 case 99:
                                    if (this.selecting) {
                                       // The cap is the buffer height minus notifyRedraw, never
                                       // below 0. Example: height 500, notifyRedraw 200, scrollY
                                       // 290 and lineHeight 20 give min(300, 310) = 300.
                                       editor.scrollY = Math.min(Math.max(0, buffer.getHeight() - editor.notifyRedraw), editor.scrollY + buffer.lineHeight);
                                       break;
                                    }

                                    extend = this.extending;
                                    if (editor.caret < ((ArrayList)buffer.chars).size()) {
                                       editor.moveCaretTo(buffer.moveLines(editor.caret, 1), extend);
                                    }
                                    break;
                                 // Codes 101 to 105 are dispatched by this nested switch, whose
                                 // default is the only labelled break.
                                 default:
                                    switch(keyCode) {
                                    // Code 101 deletes forward: the selection if any; else, while
                                    // selecting, up to the end of the word at the caret; else one
                                    // char. At the buffer end nothing happens.
                                    case 101:
                                       if (this.selecting) {
                                          if (!editor.deleteSelection() && editor.caret < ((ArrayList)buffer.chars).size()) {
                                             pos = buffer.delete(editor.caret, editor.wordBounds(editor.caret).second);
                                             editor.fireRedraw();
                                             editor.setSelection(pos, pos);
                                          }
                                          break;
                                       }

                                       if (!editor.deleteSelection() && editor.caret < ((ArrayList)buffer.chars).size()) {
                                          caret = editor.caret;
                                          pos = buffer.delete(caret, caret + 1);
                                          editor.fireRedraw();
                                          editor.setSelection(pos, pos);
                                       }
                                       break;
                                    case 102:
                                       // With selecting, 102 and 103 go to the buffer's start and
                                       // end; otherwise to the current line's start and end.
                                       if (this.selecting) {
                                          editor.moveCaretTo(0, this.extending);
                                          break;
                                       }

                                       extend = this.extending;
                                       editor.moveCaretTo(editor.lineBounds(editor.caret).first, extend);
                                       break;
                                    case 103:
                                       if (this.selecting) {
                                          extend = this.extending;
                                          editor.moveCaretTo(((ArrayList)buffer.chars).size(), extend);
                                          break;
                                       }

                                       extend = this.extending;
                                       editor.moveCaretTo(editor.lineBounds(editor.caret).second, extend);
                                       break;
                                    // Code 104, while selecting, places the caret via
                                    // findLineIndex, using the first bound of the glyph run from 0
                                    // to the caret and scrollY. Otherwise it moves up notifyRedraw
                                    // / lineHeight lines: with 200 and 16, integer division gives
                                    // 12.
                                    case 104:
                                       if (this.selecting) {
                                          extend = this.extending;
                                          editor.moveCaretTo(buffer.findLineIndex(buffer.getGlyphs(0, editor.caret).getBounds().first, editor.scrollY), extend);
                                          break;
                                       }

                                       extend = this.extending;
                                       caret = editor.caret;
                                       if (caret > 0) {
                                          editor.moveCaretTo(buffer.moveLines(caret, -(editor.notifyRedraw / buffer.lineHeight)), extend);
                                       }
                                       break;
                                    // Code 105 mirrors 104 downward, using scrollY plus
                                    // notifyRedraw as the vertical value, and skips the plain move
                                    // at the buffer end.
                                    case 105:
                                       if (this.selecting) {
                                          extend = this.extending;
                                          editor.moveCaretTo(buffer.findLineIndex(buffer.getGlyphs(0, editor.caret).getBounds().first, editor.notifyRedraw + editor.scrollY), extend);
                                          break;
                                       }

                                       extend = this.extending;
                                       if (editor.caret < ((ArrayList)buffer.chars).size()) {
                                          int lines = editor.notifyRedraw / editor.buffer.lineHeight;
                                          editor.moveCaretTo(buffer.moveLines(editor.caret, lines), extend);
                                       }
                                       break;
                                    default:
                                       break keyHandling;
                                    }
                                    break;
                                 }
                              }
                           }

                           // Reached by every editing code, including ones whose guard did
                           // nothing, such as 48 without selecting.
                           Renderer.markDirty(this.target);
                        }
                     }
                  }
               }
            }

            // The result depends only on the table, even when the editor is missing or lacks
            // handleTouch, unlike isCharAllowed.
            if (TaggedHolder.isValidKeyCode(keyCode)) {
               int action = actions[keyCode];
               if (action == 1 || action == 3) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * On release, codes 81 and 82 clear the flags their press set; every call returns false.
    */
   @Override
   public final boolean isCodeAllowed(int keyCode) {
      switch(keyCode) {
      case 81:
         this.extending = false;
         break;
      case 82:
         this.selecting = false;
      }

      return false;
   }

   /**
    * A different previous target is deselected first, so its leave event is queued before this
    * frame's event; reselecting the current frame skips that. With a binding, a MenuEntry carrying
    * slotsC is queued only if the editor was inactive, and updateActive(true) runs either way.
    */
   public final void select(SpriteFrame frame) {
      if (frame != this.target) {
         this.deselect();
         this.target = frame;
      }

      CacheInitializer binding = frame.binding;
      if (binding != null) {
         TextEditor editor = binding.init;
         if (!editor.active) {
            Object[] arguments = binding.slotsC;
            if (arguments != null) {
               MenuEntry entry = new MenuEntry();
               entry.target = frame;
               entry.params = arguments;
               boolean enabled = ArchiveSettings.enabled;
               GameClient.eventQueue.addLast(entry);
            }
         }

         editor.updateActive(true);
      }
   }

   /**
    * target is nulled before the event is queued, using the locally kept frame. An inactive editor
    * still gets updateActive(false), but no event is queued. With no focused frame nothing
    * happens.
    */
   public final void deselect() {
      if (this.target != null) {
         CacheInitializer binding = this.target.binding;
         SpriteFrame frame = this.target;
         this.target = null;
         if (binding != null) {
            TextEditor editor = binding.init;
            if (editor.active) {
               Object[] arguments = binding.slotsC;
               if (arguments != null) {
                  MenuEntry entry = new MenuEntry();
                  entry.target = frame;
                  entry.params = arguments;
                  boolean enabled = ArchiveSettings.enabled;
                  GameClient.eventQueue.addLast(entry);
               }
            }

            editor.updateActive(false);
         }

      }
   }
}
