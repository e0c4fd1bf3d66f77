package app.render;

/**
 * A file fetched over HTTP (data stays null on failure; version is -1 until the fetch ends), and
 * the interface layout and title screen statics.
 */
public final class Config {
   // bit 2 shows hidden menu options, bit 8 the target ids
   public static int debugLevel;

   public byte[] data;
   public int version = -1;

   /**
    * Lays out every component of components whose parent is parentId within a parent of
    * width by height, then the children of each container.
    */
   public static void collect(SpriteFrame[] components, int parentId, int width, int height, boolean switchBits) {
      for(SpriteFrame component : components) {
         if(component != null && component.hitIndex == parentId) {
            layout(component, width, height);
            if(component.kind == 0) {
               SpriteLayer.collectSprites(components, component, switchBits);
            }
         }
      }
   }

   /**
    * Size from cropLeft/cropTop by mode delayTicks/repeatCount (0 as given, 1 the parent less the
    * value, 2 a 1/16384 fraction of the parent); position from offsetX/offsetY by mode
    * startTick/endTick (0 from the near edge, 1 centred, 2 from the far edge, 3..5 the same with a
    * fraction of the parent as the offset).
    */
   public static void layout(SpriteFrame component, int parentWidth, int parentHeight) {
      component.scaleX = size(component.delayTicks, component.cropLeft, parentWidth);
      component.scaleY = size(component.repeatCount, component.cropTop, parentHeight);
      component.cropRight = position(component.startTick, component.offsetX, component.scaleX, parentWidth);
      component.boundsWidth = position(component.endTick, component.offsetY, component.scaleY, parentHeight);
      // A text field's editor scrolls and takes touches within the component's size.
      TextEditor editor = component.getSettings();
      if(editor != null) {
         editor.moveCaret = component.scaleX;
         editor.notifyRedraw = component.scaleY;
      }
   }

   static int size(int mode, int value, int parent) {
      if(mode == 1) {
         return parent - value;
      } else if(mode == 2) {
         return value * parent >> 14;
      }
      return value;
   }

   static int position(int mode, int value, int size, int parent) {
      if(mode >= 3) {
         value = value * parent >> 14;
         mode -= 3;
      }

      if(mode == 1) {
         return (parent - size) / 2 + value;
      } else if(mode == 2) {
         return parent - size - value;
      }
      return value;
   }

   /**
    * Title and login screens: the background, then the login box with the three message lines.
    */
   public static void drawTitleScreen(Font font, Raster background, int stage) {
      // the world list takes the whole screen while it is open (p11 for its small text)
      if(CacheDirectory.worldSelectOpen) {
         WorldSelectScreen.draw(font, RequestThread.sharedQueue);
         return;
      }

      int width = Attribute.canvasWidth;
      int height = Protocol.canvasHeight;
      Canvas.fillRect(0, 0, width, height, 0);
      if(background != null) {
         background.draw((width - background.width) / 2, (height - background.height) / 2);
      }

      ModelSprite box = CacheDirectory.titleBox;
      int boxX = (width - (box != null ? box.width : 0)) / 2;
      int boxY = (height - (box != null ? box.height : 0)) / 2;
      CacheDirectory.loginBoxX = boxX;
      CacheDirectory.loginBoxY = boxY;
      if(box != null) {
         box.drawAt(boxX, boxY);
      }

      if(font != null) {
         int centerX = width / 2;
         int lineY = height / 2 - 20;
         font.drawCentered(CacheDirectory.messageLine1, centerX, lineY, 16776960, 0);
         font.drawCentered(CacheDirectory.messageLine2, centerX, lineY + 15, 16777215, 0);
         font.drawCentered(CacheDirectory.messageLine3, centerX, lineY + 30, 16777215, 0);
         font.drawCentered(CacheDirectory.messageTitle, centerX, lineY - 15, 16776960, 0);
         // the login input is taken in states 10 and 11 only
         if(GameClient.gameState == 10 || GameClient.gameState == 11) {
            drawLoginInput(font, Fonts.main);
         }
      }
   }

   /**
    * What ClientState2.processLoginInput tests on the current login screen, drawn where it tests
    * it: plain boxes with the handler's words for its buttons, the fields with what was typed (the
    * password masked, the current one marked), the checkboxes with their state, and the links.
    */
   static void drawLoginInput(Font font, Font small) {
      int boxX = CacheDirectory.loginBoxX;
      int boxY = CacheDirectory.loginBoxY;
      int centerX = VarEntry.centerX;
      int index = CacheDirectory.loginIndex;
      if(LoginConfig.loginType == SortOrder.defaultLoginType) {
         drawBox(font, "World list", CacheDirectory.originX + 5, GameClient.gameInstance.activity.height - 50, 100, 35);
      }

      if(index == 0) {
         drawButton(font, "Open page", centerX - 155, boxY + 291);
         drawButton(font, "Continue", centerX + 5, boxY + 291);
      } else if(index == 1) {
         drawButton(font, "Continue", centerX - 155, boxY + 321);
         drawButton(font, "Cancel", centerX + 5, boxY + 321);
      } else if(index == 2) {
         drawField(font, "Email: " + CacheDirectory.username, boxX + 25, boxY + 221, CacheDirectory.currentField == 0);
         drawField(font, "Password: " + ModelLoader.maskText(CacheDirectory.password), boxX + 25, boxY + 256, CacheDirectory.currentField == 1);
         drawCheckbox(small, "Remember username", centerX - 117, boxY + 267, GameClient.rememberUsername);
         drawCheckbox(small, "Hide username", centerX + 24, boxY + 267, TileView.preferences.isEnabled());
         CacheDirectory.recoveryLink = drawLink(small, "Account recovery", centerX, boxY + 361);
         drawButton(font, "Login", centerX - 155, boxY + 321);
         drawButton(font, "Cancel", boxX + 185, boxY + 321);
      } else if(index == 3) {
         drawButton(font, "Back", boxX + 105, boxY + 276);
         drawButton(font, "Open page", boxX + 105, boxY + 326);
      } else if(index == 4) {
         drawButtons(font, "Continue", "Cancel", boxY + 321);
         // these two keep fixed screen rows, as the handler tests them
         drawCheckbox(small, "PIN option", boxX + 171, 263, CacheDirectory.pinOptionChecked);
         drawLink(small, "Open page", boxX + 180, 363);
      } else if(index == 5) {
         drawButtons(font, "Recover", "Cancel", boxY + 321);
         Widget2Holder.helpLink = drawLink(small, "Can't log in", centerX, boxY + 361);
      } else if(index == 6) {
         drawButton(font, "Back", centerX - 75, boxY + 321);
      } else if(index == 7 || index == 32) {
         drawButtons(font, "Date of birth", "Back", boxY + 321);
      } else if(index == 8) {
         drawButtons(font, "Privacy policy", "Back", boxY + 321);
      } else if(index == 9) {
         drawButton(font, "Try again", boxX + 105, boxY + 311);
      } else if(index == 10) {
         drawBox(font, "Login", boxX + 71, boxY + 209, 218, 68);
      } else if(index == 12) {
         short textY = (short)(boxY + 233);
         small.drawCentered("<col=ffd200>terms of use</col>, <col=ffd200>privacy policy</col>, and <col=ffd200>end user licence</col>", centerX, textY, 16777215, 0);
         small.drawCentered("<col=ffd200>agreement (EULA)</col>.", centerX, textY + 17, 16777215, 0);
         drawButton(font, "Accept", centerX - 155, boxY + 311);
         drawButton(font, "Decline", centerX + 5, boxY + 311);
      } else if(index == 13) {
         drawButton(font, "Back", centerX - 75, boxY + 321);
      } else if(index == 14) {
         // the upper button keeps fixed screen rows, as the handler tests it
         drawButton(font, "Open page", boxX + 105, 276);
         drawButton(font, "Back", boxX + 105, boxY + 326);
      } else if(index == 24) {
         drawButton(font, "Back", boxX + 105, boxY + 301);
      } else if(index == 33) {
         drawButton(font, "Register", boxX + 105, boxY + 276);
         drawButton(font, "Back", boxX + 105, boxY + 326);
      }
   }

   // The handler's buttons are 150 x 40 px from x, centred on y.
   static void drawButton(Font font, String word, int x, int y) {
      drawBox(font, word, x, y - 20, 150, 40);
   }

   // The two buttons most screens test side by side, 25 and 185 px right of the box.
   static void drawButtons(Font font, String left, String right, int y) {
      drawButton(font, left, CacheDirectory.loginBoxX + 25, y);
      drawButton(font, right, CacheDirectory.loginBoxX + 185, y);
   }

   static void drawBox(Font font, String word, int x, int y, int width, int height) {
      Canvas.fillRect(x, y, width, height, 3153952);
      Canvas.drawRect(x, y, width, height, 16777215);
      font.drawCentered(word, x + width / 2, y + (height + font.ascent) / 2, 16777215, 0);
   }

   // A field's row is 34 px from y (the password's lower rows hold the checkboxes); the current
   // one is yellow with a caret.
   static void drawField(Font font, String text, int x, int y, boolean current) {
      font.drawString(current ? text + "|" : text, x, y + 10, current ? 16776960 : 16777215, 0);
   }

   static void drawCheckbox(Font font, String label, int x, int y, boolean checked) {
      int size = Component.checkboxHeight;
      Canvas.drawRect(x, y, size, size, 16777215);
      if(checked) {
         Canvas.fillRect(x + 3, y + 3, size - 6, size - 6, 16777215);
      }

      font.drawString(label, x + size + 4, y + size - 3, 16777215, 0);
   }

   // A link is tested over its drawn width in the 15 rows above y; its bounds are returned.
   static Widget2 drawLink(Font font, String word, int centerX, int y) {
      String link = "<col=ffd200>" + word + "</col>";
      font.drawCentered(link, centerX, y - 3, 16777215, 0);
      return font.findSubstringBounds(link, 0, word.length(), centerX, y - 3);
   }
}
