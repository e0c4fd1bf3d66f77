/*
 * Paints the world selection screen on each call. It lazily loads its sprite sets from the cache
 * source, then fills the background and a 23-pixel header holding a legend, arrow sprites beside
 * each column heading and a Cancel box. Below the header it lays out the first
 * ScriptCommands.tempA entries of SceneHelper.overlays as a grid of 88x19 buttons, paged by whole
 * columns through CacheDirectory.worldPage. While drawing, it records
 * CacheDirectory.worldPageCount and stores the hovered, enabled world in
 * CacheDirectory.selectedIndex (-1 otherwise), and it draws a box near the mouse showing that
 * world's label.
 */
package app.render;

import com.dralerex.mobile.DralerexActivity;

public final class WorldSelectScreen extends LinkedNode {
   public char letter;
   public int value;
   public String label;
   public boolean enabled;
   public static final NodeCache cache = new NodeCache(64, 0);
   public static int listMode;
   public static DownloadChunk sprite;

   /**
    * titleFont draws the headings and world numbers; textFont draws the legend, the counts and the
    * label box.
    */
   public static void draw(Font titleFont, Font textFont) {
      // Each sprite set loads only while its static is null, so a load that yields null is retried
      // on the next call; for sl_back the file is checked first and a missing file gives null.
      if (MenuSlot.slotTable == null) {
         DownloadChunk source = SortComparator.cacheSource;
         Raster[] sprites;
         if (!source.hasFile("sl_back", "")) {
            sprites = null;
         } else {
            int groupId = source.getGroupId("sl_back");
            sprites = Widget2.loadSprites(source, groupId, source.getFileId(groupId, ""));
         }

         MenuSlot.slotTable = sprites;
      }

      if (TaskCallable.pending == null) {
         TaskCallable.pending = GameTables.loadArchive(SortComparator.cacheSource, "sl_flags");
      }

      if (ByteFieldSetter.children == null) {
         ByteFieldSetter.children = GameTables.loadArchive(SortComparator.cacheSource, "sl_arrows");
      }

      if (MoveMode.stepTypes == null) {
         MoveMode.stepTypes = GameTables.loadArchive(SortComparator.cacheSource, "sl_stars");
      }

      if (BitMasks.cache == null) {
         BitMasks.cache = CacheFiles.loadSprite(SortComparator.cacheSource, "leftarrow");
      }

      if (CallbackTask.sharedHolder == null) {
         CallbackTask.sharedHolder = CacheFiles.loadSprite(SortComparator.cacheSource, "rightarrow");
      }

      // The whole activity surface is cleared before the header is drawn.
      DralerexActivity activity = GlyphRun.sharedSlot.activity;
      Canvas.fillRect(0, 0, activity.width, activity.height, 0);
      // The two gradients form a header band 23 pixels tall: 125 wide for the title plus 640 for
      // the rest, 765 in all, which matches the width the grid is centred in.
      Canvas.fillGradient(CacheDirectory.originX, 0, 125, 23, 12425273, 9135624);
      Canvas.fillGradient(CacheDirectory.originX + 125, 0, 640, 23, 5197647, 2697513);
      titleFont.drawCentered("Select a world", CacheDirectory.originX + 62, 15, 0, -1);
      // Star sprite 1 is paired with the members label and star sprite 0 with the free label.
      if (MoveMode.stepTypes != null) {
         MoveMode.stepTypes[1].drawAt(CacheDirectory.originX + 140, 1);
         textFont.drawString("Members only world", CacheDirectory.originX + 152, 10, 16777215, -1);
         MoveMode.stepTypes[0].drawAt(CacheDirectory.originX + 140, 12);
         textFont.drawString("Free world", CacheDirectory.originX + 152, 21, 16777215, -1);
      }

      if (ByteFieldSetter.children != null) {
         // Each of the four headings, at offsets 280, 390, 500 and 610, gets two arrow sprites 15
         // pixels apart. The left one uses sprite 2 instead of 0 when indexTable[0] equals the
         // heading's number (0 to 3) and onesTable[0] is 0; the right one uses sprite 3 instead of
         // 1 when onesTable[0] is 1.
         if (ScriptCommands.indexTable[0] == 0 && ScriptCommands.onesTable[0] == 0) {
            ByteFieldSetter.children[2].setPosition(CacheDirectory.originX + 280, 4);
         } else {
            ByteFieldSetter.children[0].setPosition(CacheDirectory.originX + 280, 4);
         }

         if (ScriptCommands.indexTable[0] == 0 && ScriptCommands.onesTable[0] == 1) {
            ByteFieldSetter.children[3].setPosition(CacheDirectory.originX + 295, 4);
         } else {
            ByteFieldSetter.children[1].setPosition(CacheDirectory.originX + 295, 4);
         }

         titleFont.drawString("World", CacheDirectory.originX + 312, 17, 16777215, -1);
         if (ScriptCommands.indexTable[0] == 1 && ScriptCommands.onesTable[0] == 0) {
            ByteFieldSetter.children[2].setPosition(CacheDirectory.originX + 390, 4);
         } else {
            ByteFieldSetter.children[0].setPosition(CacheDirectory.originX + 390, 4);
         }

         if (ScriptCommands.indexTable[0] == 1 && ScriptCommands.onesTable[0] == 1) {
            ByteFieldSetter.children[3].setPosition(CacheDirectory.originX + 405, 4);
         } else {
            ByteFieldSetter.children[1].setPosition(CacheDirectory.originX + 405, 4);
         }

         titleFont.drawString("Players", CacheDirectory.originX + 422, 17, 16777215, -1);
         if (ScriptCommands.indexTable[0] == 2 && ScriptCommands.onesTable[0] == 0) {
            ByteFieldSetter.children[2].setPosition(CacheDirectory.originX + 500, 4);
         } else {
            ByteFieldSetter.children[0].setPosition(CacheDirectory.originX + 500, 4);
         }

         if (ScriptCommands.indexTable[0] == 2 && ScriptCommands.onesTable[0] == 1) {
            ByteFieldSetter.children[3].setPosition(CacheDirectory.originX + 515, 4);
         } else {
            ByteFieldSetter.children[1].setPosition(CacheDirectory.originX + 515, 4);
         }

         titleFont.drawString("Location", CacheDirectory.originX + 532, 17, 16777215, -1);
         if (ScriptCommands.indexTable[0] == 3 && ScriptCommands.onesTable[0] == 0) {
            ByteFieldSetter.children[2].setPosition(CacheDirectory.originX + 610, 4);
         } else {
            ByteFieldSetter.children[0].setPosition(CacheDirectory.originX + 610, 4);
         }

         if (ScriptCommands.indexTable[0] == 3 && ScriptCommands.onesTable[0] == 1) {
            ByteFieldSetter.children[3].setPosition(CacheDirectory.originX + 625, 4);
         } else {
            ByteFieldSetter.children[1].setPosition(CacheDirectory.originX + 625, 4);
         }

         titleFont.drawString("Type", CacheDirectory.originX + 642, 17, 16777215, -1);
      }

      Canvas.fillRect(CacheDirectory.originX + 708, 4, 50, 16, 0);
      textFont.drawCentered("Cancel", CacheDirectory.originX + 733, 16, 16777215, -1);
      // Reset on each call so a hover from an earlier frame is not kept; it stays -1 when the
      // button sprites are not loaded.
      CacheDirectory.selectedIndex = -1;
      if (MenuSlot.slotTable != null) {
         // Starts from at most 7 columns by 24 rows, and each pass trims one column and up to two
         // rows while the smaller grid still holds tempA worlds. E.g. 30 worlds go (7,24), (6,22),
         // (5,20), (4,18), (3,16), (2,15) and stop at a 2 by 15 grid.
         int columns = 7;
         int rows = 24;

         // shrink the grid until it no longer changes for the current world count
         while(true) {
            int newColumns = (columns - 1) * rows >= ScriptCommands.tempA ? columns - 1 : columns;
            int newRows = (rows - 1) * newColumns >= ScriptCommands.tempA ? rows - 1 : rows;
            if ((newRows - 1) * newColumns >= ScriptCommands.tempA) {
               --newRows;
            }

            if (newRows == rows && newColumns == columns) {
               break;
            }

            columns = newColumns;
            rows = newRows;
         }

         // The free space around the 88-pixel buttons is split into columns+1 gaps capped at 5.
         // For 2 columns, freeW is 589, the gap is 5 and startX is (589-5)/2 = 292. Rows work the
         // same way with 19-pixel buttons in a height of 480.
         int freeW = 765 - columns * 88;
         int gapX = freeW / (columns + 1);
         if (gapX > 5) {
            gapX = 5;
         }

         int freeH = 480 - 19 * rows;
         int gapY = freeH / (rows + 1);
         if (gapY > 5) {
            gapY = 5;
         }

         int startX = (freeW - (columns - 1) * gapX) / 2;
         int startY = (freeH - (rows - 1) * gapY) / 2;
         // Counts the columns beyond those shown: ceil(tempA / rows) minus the visible columns.
         // E.g. 30 worlds in 15 rows and 2 columns give 0, so neither page arrow is placed.
         CacheDirectory.worldPageCount = (ScriptCommands.tempA + rows - 1) / rows - columns;
         if (BitMasks.cache != null && CacheDirectory.worldPage > 0) {
            BitMasks.cache.setPosition(8, Protocol.canvasHeight / 2 - BitMasks.cache.height / 2);
         }

         if (CallbackTask.sharedHolder != null && CacheDirectory.worldPage < CacheDirectory.worldPageCount) {
            CallbackTask.sharedHolder.setPosition(Attribute.canvasWidth - CallbackTask.sharedHolder.width - 8, Protocol.canvasHeight / 2 - CallbackTask.sharedHolder.height / 2);
         }

         // The grid starts below the 23-pixel header. column counts up from worldPage so the loop
         // can stop after the visible number of columns.
         int top = startY + 23;
         int x = startX + CacheDirectory.originX;
         int column = CacheDirectory.worldPage;
         boolean hovered = false;
         int row = 0;
         int y = top;

         // Paging skips rows*worldPage worlds, which is one whole column per page.
         for(int i = rows * CacheDirectory.worldPage; i < ScriptCommands.tempA && column - CacheDirectory.worldPage < columns; ++i) {
            ScriptCommands command = SceneHelper.overlays[i];
            boolean enabled = true;
            String stateText = Integer.toString(command.count);
            // A count of -1 shows OFF and a count above 1980 shows FULL; either one makes the
            // button impossible to hover or select.
            if (command.count == -1) {
               enabled = false;
               stateText = "OFF";
            } else if (command.count > 1980) {
               enabled = false;
               stateText = "FULL";
            }

            MenuSlot slot = null;
            int colour = 0;
            // The first matching flag bit, tested in this order, picks a pair of button sprites,
            // and isFlagSet takes the second sprite of the pair; only the 536870912 bit changes
            // the number colour.
            if ((command.flags & 33554432) != 0) {
               if (command.isFlagSet()) {
                  slot = MenuSlot.slotSevenGroupTwo;
               } else {
                  slot = MenuSlot.slotSixGroupTwo;
               }

               colour = 0;
            } else if ((command.flags & 65536) != 0) {
               if (command.isFlagSet()) {
                  slot = MenuSlot.slotFifteenGroupTwo;
               } else {
                  slot = MenuSlot.slotFourteenGroupTwo;
               }

               colour = 0;
            } else if ((command.flags & 536870912) != 0) {
               if (command.isFlagSet()) {
                  slot = MenuSlot.slotFiveGroupTwo;
               } else {
                  slot = MenuSlot.slotFourGroupTwo;
               }

               colour = 16711680;
            } else if ((command.flags & 1073741824) != 0) {
               if (command.isFlagSet()) {
                  slot = MenuSlot.slotNineGroupTwo;
               } else {
                  slot = MenuSlot.slotEightGroupTwo;
               }

               colour = 0;
            } else if ((command.flags & 4) != 0) {
               if (command.isFlagSet()) {
                  slot = MenuSlot.slotThreeGroupTwo;
               } else {
                  slot = MenuSlot.slotTwoGroupTwo;
               }

               colour = 0;
            } else if ((command.flags & 256) != 0) {
               if (command.isFlagSet()) {
                  slot = MenuSlot.slotElevenGroupTwo;
               } else {
                  slot = MenuSlot.slotTenGroupTwo;
               }

               colour = 0;
            } else if ((command.flags & 134217728) != 0) {
               if (command.isFlagSet()) {
                  slot = MenuSlot.slotThirteenGroupTwo;
               } else {
                  slot = MenuSlot.slotTwelveGroupTwo;
               }

               colour = 0;
            }

            // Falls back to the base pair when no bit matched or when the chosen sprite index is
            // beyond the loaded table.
            if (slot == null || slot.slot >= MenuSlot.slotTable.length) {
               if (command.isFlagSet()) {
                  slot = MenuSlot.slotOneGroupTwo;
               } else {
                  slot = MenuSlot.slotZeroGroupTwo;
               }
            }

            if (DataType.mouseX >= x && DataType.mouseY >= y && DataType.mouseX < x + 88 && DataType.mouseY < y + 19 && enabled) {
               CacheDirectory.selectedIndex = i;
               // draw the hovered button brightened, clipped to the raster bounds
               Raster button = MenuSlot.slotTable[slot.slot];
               int drawX = button.offsetX + x;
               int drawY = button.offsetY + y;
               int rowWidth = Canvas.width;
               int dest = drawY * rowWidth + drawX;
               int drawHeight = button.height;
               int drawWidth = button.width;
               int destStep = rowWidth - drawWidth;
               int src;
               // Clipping first trims rows above clipTop by advancing src and dest by whole rows,
               // then trims rows below clipBottom; left and right trimming widens srcStep and
               // destStep so each row skips the cut pixels.
               if (drawY < Canvas.clipTop) {
                  int cut = Canvas.clipTop - drawY;
                  drawHeight -= cut;
                  src = cut * drawWidth;
                  dest += cut * rowWidth;
                  drawY = Canvas.clipTop;
               } else {
                  src = 0;
               }

               if (drawY + drawHeight > Canvas.clipBottom) {
                  drawHeight -= drawY + drawHeight - Canvas.clipBottom;
               }

               int srcStep;
               if (drawX < Canvas.clipLeft) {
                  srcStep = Canvas.clipLeft - drawX;
                  drawWidth -= srcStep;
                  src += srcStep;
                  dest += srcStep;
                  destStep += srcStep;
                  drawX = Canvas.clipLeft;
               } else {
                  srcStep = 0;
               }

               if (drawX + drawWidth > Canvas.clipRight) {
                  int cut = drawX + drawWidth - Canvas.clipRight;
                  drawWidth -= cut;
                  srcStep += cut;
                  destStep += cut;
               }

               if (drawWidth > 0 && drawHeight > 0) {
                  int[] pixels = Canvas.pixels;
                  int[] sourcePixels = button.pixels;

                  // The counters run from negative up to zero and only the counts matter, since
                  // pixels are walked through src and dest; zero source pixels are left undrawn.
                  for(int py = -drawHeight; py < 0; ++py) {
                     for(int px = -drawWidth; px < 0; ++px) {
                        int rgb = sourcePixels[src++];
                        if (rgb != 0) {
                           // Each channel is halved, using masks that stop bits crossing into the
                           // next channel, and then 8355711 adds 127 to each. E.g. a channel of
                           // 200 becomes 100+127 = 227, and the result is at most 254, so there is
                           // no carry.
                           pixels[dest] = 8355711 + (((rgb & 0xff00ff) * 128 & ~0xff00ff | (rgb & 0xff00) * 128 & 0xff0000) >>> 8);
                        }

                        ++dest;
                     }

                     dest += destStep;
                     src += srcStep;
                  }
               }

               hovered = true;
            } else {
               MenuSlot.slotTable[slot.slot].draw(x, y);
            }

            if (TaskCallable.pending != null) {
               // The flag sprite index is the world's offset, plus 8 when isFlagSet.
               TaskCallable.pending[command.offset + (command.isFlagSet() ? 8 : 0)].setPosition(x + 29, y);
            }

            titleFont.drawCentered(Integer.toString(command.state), x + 15, y + 14, colour, -1);
            textFont.drawCentered(stateText, x + 60, y + 14, 268435455, -1);
            // Moves down by one button plus the gap; after rows buttons it wraps to the top of the
            // next column.
            y += gapY + 19;
            ++row;
            if (row >= rows) {
               x += 88 + gapX;
               ++column;
               y = top;
               row = 0;
            }
         }

         if (hovered) {
            // The box is the label's width plus 6 wide and the font ascent plus 8 tall, centred on
            // the mouse 25 pixels below it, or flipped above the mouse when it would pass the
            // 480-pixel bottom.
            int boxWidth = textFont.stringWidth(SceneHelper.overlays[CacheDirectory.selectedIndex].label) + 6;
            int boxHeight = textFont.ascent + 8;
            int boxY = DataType.mouseY + 25;
            if (boxY + boxHeight > 480) {
               boxY = DataType.mouseY - 25 - boxHeight;
            }

            Canvas.fillRect(DataType.mouseX - boxWidth / 2, boxY, boxWidth, boxHeight, 16777120);
            Canvas.drawRect(DataType.mouseX - boxWidth / 2, boxY, boxWidth, boxHeight, 0);
            textFont.drawCentered(SceneHelper.overlays[CacheDirectory.selectedIndex].label, DataType.mouseX, boxY + textFont.ascent + 4, 0, -1);
         }

      }
   }
}
