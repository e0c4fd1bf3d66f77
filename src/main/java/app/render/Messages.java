package app.render;

/**
 * Right-click menu entries.
 */
public final class Messages {

   /**
    * Appends an entry with its action, target, opcode and the three values its opcode acts on,
    * unless the menu is open or already holds 500 entries.
    */
   public static void show(String action, String target, int opcode, int id, int arg1, int arg2, int itemId, boolean shiftClick) {
      if (!GameClient.menuOpen && GameClient.menuOptionCount < 500) {
         int slot = GameClient.menuOptionCount;
         GameClient.menuActions[slot] = action;
         GameClient.menuTargets[slot] = target;
         GameClient.menuOpcodes[slot] = opcode;
         GameClient.menuIdentifiers[slot] = id;
         GameClient.menuArguments1[slot] = arg1;
         GameClient.menuArguments2[slot] = arg2;
         GameClient.menuItemIds[slot] = itemId;
         GameClient.menuShiftClick[slot] = shiftClick;
         GameClient.menuOptionCount = slot + 1;
      }
   }
}
