package app.render;

/**
 * The boxed wait message ("Loading - please wait.", "Connection lost ..."), drawn at the centre of
 * the canvas; <br> breaks lines.
 */
public final class LoadingScreen {

   /**
    * With present set the frame goes to the screen at once, for callers outside the frame loop.
    */
   public static void show(String message, boolean present) {
      Font font = Fonts.regular;
      if(font == null) {
         return;
      }

      String[] lines = message.split("<br>");
      int width = 0;
      for(String line : lines) {
         width = Math.max(width, font.stringWidth(line));
      }

      int lineHeight = font.ascent + font.maxDescent + 2;
      width += 8;
      int height = lines.length * lineHeight + 8;
      int x = Attribute.canvasWidth / 2 - width / 2;
      int y = Protocol.canvasHeight / 2 - height / 2;
      Canvas.fillRect(x, y, width, height, 0);
      Canvas.drawRect(x, y, width, height, 16777215);
      for(int i = 0; i < lines.length; ++i) {
         font.drawCentered(lines[i], x + width / 2, y + 4 + font.ascent + i * lineHeight, 16777215, -1);
      }

      if(present && GlyphRun.sharedSlot != null) {
         GlyphRun.sharedSlot.activity.drawFrame();
      }
   }
}
