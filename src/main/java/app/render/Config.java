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
      }
   }
}
