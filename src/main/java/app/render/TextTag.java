/*
 * Timed task of kind 1 whose description is its text. isActive returns true only for a non-zero
 * tag with bit 16 clear: 0x1 gives true, and 0x10000 or 0 gives false.
 */
package app.render;

public final class TextTag extends TimedTask {
   public String text;

   public static boolean isActive(long tagValue) {
      boolean hasValue = tagValue != 0L;
      if(hasValue) {
         boolean isRunning = (int)(tagValue >>> 16 & 1L) == 1;
         return !isRunning;
      } else {
         return hasValue;
      }
   }

   @Override
   public final int getKind() {
      return 1;
   }

   @Override
   public final String getDescription() {
      return this.text;
   }

   public TextTag(String text) {
      super(text);
   }
}
