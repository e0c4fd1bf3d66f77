/*
 * Declares seven shared SlotType constants, each tagged with a numeric code that is fixed at
 * construction.
 */
package app.render;

public final class SlotType {
   public static final SlotType TYPE_4;
   public static final SlotType TYPE_6;
   public static final SlotType TYPE_7;
   public static final SlotType TYPE_8;
   public static final SlotType TYPE_9;
   public static final SlotType TYPE_10;
   public static final SlotType TYPE_11;
   public final int code;

   static {
      // reads DefaultKeys before the constants are built
      int value = DefaultKeys.cameraYaw;
      // The codes are 4 and 6 to 11; no constant is built for 5.
      TYPE_4 = new SlotType(4);
      TYPE_6 = new SlotType(6);
      TYPE_7 = new SlotType(7);
      TYPE_8 = new SlotType(8);
      TYPE_9 = new SlotType(9);
      TYPE_10 = new SlotType(10);
      TYPE_11 = new SlotType(11);
   }

   /**
    * The constructor is public, so instances with any code can be made beyond the constants.
    */
   public SlotType(int code) {
      this.code = code;
   }
}
