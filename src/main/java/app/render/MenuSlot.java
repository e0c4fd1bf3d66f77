/*
 * Defines a small coded value made of a slot and a group, a fixed set of shared instances of it,
 * and the dispatcher that carries out a chosen menu option. handleOption first normalises the
 * action code, then tests it against each supported code in turn. Most cases record the click in
 * Client, build an Envelope through MessageFactory with the controller's cipher, write fields in
 * an order and encoding specific to that action, and enqueue it on Client.controller. Other cases
 * change interface or config state, fill WorldClickState, or hand a MenuEntry to WorkerTask2
 * without sending anything. getCode exposes slot as the CodedEnum code, and toString depends only
 * on group.
 */
package app.render;

public final class MenuSlot implements CodedEnum {
  /**
   * Shared, mutable static array that starts as null; nothing in this class reads or assigns it.
   */
  public static Raster[] slotTable;
  /**
   * The constructor takes slot first and group second, so this is slot 0 in group 0, and its
   * toString returns an empty string.
   */
  public static final MenuSlot noSlot = new MenuSlot(0, 0);
  /**
   * Built by the no-argument constructor, so it has slot 2 in group 0 and getCode returns 2.
   */
  public static final MenuSlot defaultSlot = new MenuSlot();
  /**
   * Codes repeat across groups, so getCode alone does not identify an instance: noSlot,
   * slotZeroGroupOne, slotZeroGroupTwo and slotZeroGroupThree all return 0.
   */
  public static final MenuSlot slotZeroGroupOne = new MenuSlot(0, 1);
  public static final MenuSlot slotOneGroupOne = new MenuSlot(1, 1);
  public static final MenuSlot slotTwoGroupOne = new MenuSlot(2, 1);
  /**
   * Group two covers every slot from 0 through 15, while group one stops at slot 2.
   */
  public static final MenuSlot slotZeroGroupTwo = new MenuSlot(0, 2);
  public static final MenuSlot slotOneGroupTwo = new MenuSlot(1, 2);
  public static final MenuSlot slotTwoGroupTwo = new MenuSlot(2, 2);
  public static final MenuSlot slotThreeGroupTwo = new MenuSlot(3, 2);
  public static final MenuSlot slotFourGroupTwo = new MenuSlot(4, 2);
  public static final MenuSlot slotFiveGroupTwo = new MenuSlot(5, 2);
  public static final MenuSlot slotSixGroupTwo = new MenuSlot(6, 2);
  public static final MenuSlot slotSevenGroupTwo = new MenuSlot(7, 2);
  public static final MenuSlot slotEightGroupTwo = new MenuSlot(8, 2);
  public static final MenuSlot slotNineGroupTwo = new MenuSlot(9, 2);
  public static final MenuSlot slotTenGroupTwo = new MenuSlot(10, 2);
  public static final MenuSlot slotElevenGroupTwo = new MenuSlot(11, 2);
  public static final MenuSlot slotTwelveGroupTwo = new MenuSlot(12, 2);
  public static final MenuSlot slotThirteenGroupTwo = new MenuSlot(13, 2);
  public static final MenuSlot slotFourteenGroupTwo = new MenuSlot(14, 2);
  public static final MenuSlot slotFifteenGroupTwo = new MenuSlot(15, 2);
  /**
   * Group three defines only slots 0 and 2.
   */
  public static final MenuSlot slotZeroGroupThree = new MenuSlot(0, 3);
  public static final MenuSlot slotTwoGroupThree = new MenuSlot(2, 3);
  /**
   * Controls toString: group 0 yields an empty string and every other group uses the default
   * Object text.
   */
  public final int group;
  /**
   * Value returned by getCode; never range-checked.
   */
  public final int slot;

  /**
   * Arguments are stored exactly as given, and their order (slot, then group) is the reverse of
   * the field declarations, so swapping them silently changes both getCode and toString.
   */
  public MenuSlot(int slot, int group) {
    this.group = group;
    this.slot = slot;
  }

  /**
   * Same result as new MenuSlot(2, 0).
   */
  public MenuSlot() {
    this.group = 0;
    this.slot = 2;
  }

  // Runs the chosen menu option; action codes of 2000 and up map onto the codes below 2000.
  public static final void handleOption(int y, int x, int action, int widgetIndex, int extra, String optionText, int clickX, int clickY) {
    // The subtraction happens once, so 2004 becomes 1004, but 4004 becomes 2004, which matches no
    // case and does nothing.
    if (action >= 2000) action -= 2000;
    // Sends widgetIndex with absolute coordinates: x and y are offsets added to Constants.mapBaseX
    // and CacheFiles.mapBaseY, so a mapBaseX of 3200 and an x of 22 writes 3222. Unlike most
    // cases, this one leaves Client.pointerX and pointerY unchanged.
    if (action == 1004) {
      // The same four assignments open most cases: the screen click position is stored, clickType
      // is set to 2 and clickFlags is cleared before the message is built.
      Client.lastClickX = clickX;
      Client.lastClickY = clickY;
      Client.clickType = 2;
      Client.clickFlags = 0;
      // The order of the writes and the transform chosen for each field are particular to this
      // action; changing either changes the bytes enqueued.
      Envelope e = MessageFactory.create(ComponentType.ACTION_1004, GameClient.controller.cipher);
      e.buffer.writeShortOrderA(widgetIndex);
      e.buffer.writeShortLittleEndian(Constants.mapBaseX + x);
      e.buffer.writeShortLittleEndian(CacheFiles.mapBaseY + y);
      Client.controller.enqueue(e);
    }
    // Sends nothing; because this test sits outside the branch on 25, code 26 also reaches the
    // debug flush at the end of the else block.
    if (action == 26) MidiUtil.clearSession();
    // In this and most later cases, Client.pointerX receives the y argument and pointerY the x
    // argument.
    if (action == 22) {
      Client.lastClickX = clickX;
      Client.lastClickY = clickY;
      Client.clickType = 2;
      Client.clickFlags = 0;
      Client.pointerX = y;
      Client.pointerY = x;
      Envelope e = MessageFactory.create(ComponentType.ACTION_22, GameClient.controller.cipher);
      e.buffer.writeShortOrderB(Constants.mapBaseX + x);
      e.buffer.writeShortOrderB(widgetIndex);
      e.buffer.writeShortOrderB(CacheFiles.mapBaseY + y);
      // The flag byte is 1 when inputBuffer reports key code 82 down and 0 otherwise, and it is
      // sampled when the message is built rather than when the click happened.
      e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
      Client.controller.enqueue(e);
    }
    // Code 25 is the only one that skips the entire else block, including the debug flush at its
    // end.
    if (action == 25) {
      // Here x and y address an interface component rather than a map position, and nothing at all
      // happens when no component is found.
      SpriteFrame v = World.interfaceLoader.getChildComponent(x, y);
      if (v != null) {
        FaceLink.flushPendingRequest();
        // The shift and mask keep bits 11 to 16 of the height, giving 0 to 63: a height of 40960
        // gives 40960 >> 11 = 20, then 20 & 63 = 20, while 131072 gives 64 & 63 = 0.
        FadeTask.selectUnit(x, y, SceneHelper.heightOf(v) >> 11 & 63, extra);
        int slotIndex = Client.slotIndex;
        Client.targetName = SortColumn.getNonBlankName(v);
        // A missing name becomes the four-character text "null", so this branch never leaves
        // targetName null.
        if (Client.targetName == null) Client.targetName = "null";
        // An enabled component contributes its hint followed by one colour tag; a disabled one
        // places its title between two different colour tags.
        if (v.enabled) GameClient.targetText = v.hint + ColourTag.colorTag(16777215);
        else
          GameClient.targetText = ColourTag.colorTag(65280) + v.title + ColourTag.colorTag(16777215);
      }
    } else {
      // Unlike code 22, the flag byte is written first, ahead of the coordinates.
      if (action == 6) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_6, GameClient.controller.cipher);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderB(Constants.mapBaseX + x);
        e.buffer.writeShortLittleEndian(widgetIndex);
        e.buffer.writeShortOrderA(CacheFiles.mapBaseY + y);
        Client.controller.enqueue(e);
      }
      // The null test short-circuits, so an empty npcs slot means no bookkeeping and no message;
      // widgetIndex must still lie inside the array bounds, or the lookup throws.
      if (action == 11 && GameClient.npcs[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_11, GameClient.controller.cipher);
        e.buffer.writeShortOrderB(widgetIndex);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      // Encodes the flag with writeByteC rather than the negated form and sends no coordinates.
      if (action == 12 && GameClient.npcs[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_12, GameClient.controller.cipher);
        e.buffer.writeByteC(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortLittleEndian(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Checks the actors array instead of npcs; codes 44 to 51 and 14 and 15 follow the same
      // pattern.
      if (action == 48 && GameClient.actors[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_48, GameClient.controller.cipher);
        e.buffer.writeShortOrderB(widgetIndex);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      if (action == 3) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_3, GameClient.controller.cipher);
        e.buffer.writeByteA(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderC(Constants.mapBaseX + x);
        e.buffer.writeShortLittleEndian(CacheFiles.mapBaseY + y);
        e.buffer.writeShortOrderA(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Adds the current selection state, Locale2.id, GameClient.selectedX and
      // GameClient.lastTileY, read when the message is built, to the coordinates and widgetIndex.
      if (action == 17) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_17, GameClient.controller.cipher);
        e.buffer.writeShortOrderC(CacheFiles.mapBaseY + y);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderA(Constants.mapBaseX + x);
        e.buffer.writeIntBigEndian(Locale2.id);
        e.buffer.writeShortLittleEndian(GameClient.selectedX);
        e.buffer.writeShortLittleEndian(GameClient.lastTileY);
        e.buffer.writeShortOrderA(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 20) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_20, GameClient.controller.cipher);
        e.buffer.writeShortOrderA(CacheFiles.mapBaseY + y);
        e.buffer.writeShortLittleEndian(Constants.mapBaseX + x);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortLittleEndian(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 51 && GameClient.actors[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_51, GameClient.controller.cipher);
        e.buffer.writeByteA(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderC(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Sent only while Client.pendingTarget is null; it skips the click bookkeeping and writes x
      // as a full int and y as a short.
      if (action == 30 && Client.pendingTarget == null) {
        Envelope e = MessageFactory.create(ComponentType.ACTION_30, GameClient.controller.cipher);
        e.buffer.writeIntBigEndian(x);
        e.buffer.writeShortOrderB(y);
        Client.controller.enqueue(e);
        // pendingTarget is assigned before it is passed to Renderer.markDirty, so the redraw
        // sees the new value.
        Renderer.markDirty(GameClient.pendingTarget = World.interfaceLoader.getChildComponent(x, y));
      }
      if (action == 21) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_21, GameClient.controller.cipher);
        e.buffer.writeShortOrderB(Constants.mapBaseX + x);
        e.buffer.writeShortLittleEndian(widgetIndex);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderB(CacheFiles.mapBaseY + y);
        Client.controller.enqueue(e);
      }
      if (action == 50 && GameClient.actors[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_50, GameClient.controller.cipher);
        e.buffer.writeShortOrderC(widgetIndex);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      // Codes 57 and 1007 share one handler: when the component exists, the option text and
      // arguments go to ClientHelper.queueAction and no message is built here.
      if ((action == 57 || action == 1007) && World.interfaceLoader.getChildComponent(x, y) != null)
        ClientHelper.queueAction(optionText, widgetIndex, x, y, extra);
      // Always sends the button message with x, then, if the component's first instruction has
      // opcode 5, flips the config at index offsetTable[0][1] by computing 1 minus its value: 0
      // becomes 1 and 1 becomes 0, but 3 would become -2.
      if (action == 28) {
        Envelope e = MessageFactory.create(ComponentType.ACTION_BUTTON, GameClient.controller.cipher);
        e.buffer.writeIntOrderD(x);
        Client.controller.enqueue(e);
        SpriteFrame v = World.interfaceLoader.getComponentById(x);
        // The conditions short-circuit, so offsetTable[0] is read only after the table is known to
        // be non-null; an empty outer array would still throw.
        if (v != null &&
          v.offsetTable != null &&
          v.offsetTable[0][0] == 5) {
          int varIndex = v.offsetTable[0][1];
          BitMasks.buf2[varIndex] = 1 - BitMasks.buf2[varIndex];
          Projectile.applyConfig(varIndex);
        }
      }
      // Unlike codes 28 and 29, sends only when a component is found and changes no config value
      // locally.
      if (action == 24) {
        SpriteFrame v = World.interfaceLoader.getComponentById(x);
        // The button packet is sent only when loopCount is zero or less, or when InterfaceLoader.checkConditions
        // approves the entry.
        if (v != null && (v.loopCount <= 0 || InterfaceLoader.checkConditions(v))) {
          Envelope e = MessageFactory.create(ComponentType.ACTION_BUTTON, GameClient.controller.cipher);
          e.buffer.writeIntOrderD(x);
          Client.controller.enqueue(e);
        }
      }
      if (action == 47 && GameClient.actors[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_47, GameClient.controller.cipher);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderB(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Carries the same selection fields as code 17, but with Locale2.id written last but one as
      // an int in a different byte order.
      if (action == 2) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_2, GameClient.controller.cipher);
        e.buffer.writeShortOrderA(widgetIndex);
        e.buffer.writeShortOrderB(GameClient.lastTileY);
        e.buffer.writeShortLittleEndian(GameClient.selectedX);
        e.buffer.writeShortOrderC(Constants.mapBaseX + x);
        e.buffer.writeShortOrderA(CacheFiles.mapBaseY + y);
        e.buffer.writeIntOrderC(Locale2.id);
        e.buffer.writeByteA(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      // Sends only widgetIndex and does not touch the pointer fields.
      if (action == 1002) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Envelope e = MessageFactory.create(ComponentType.ACTION_1002, GameClient.controller.cipher);
        e.buffer.writeShortOrderB(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 8 && GameClient.npcs[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_8, GameClient.controller.cipher);
        e.buffer.writeIntOrderD(Locale2.id);
        e.buffer.writeShortOrderC(widgetIndex);
        e.buffer.writeByteC(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortLittleEndian(GameClient.selectedX);
        e.buffer.writeShortOrderA(GameClient.lastTileY);
        Client.controller.enqueue(e);
      }
      // When the component exists, the message is sent whether or not overlayCache is present; the
      // MenuEntry handler runs first and only if it is.
      if (action == 58) {
        SpriteFrame v = World.interfaceLoader.getChildComponent(x, y);
        if (v != null) {
          if (v.overlayCache != null) {
            MenuEntry entry = new MenuEntry();
            entry.target = v;
            entry.action = widgetIndex;
            entry.text = optionText;
            entry.params = v.overlayCache;
            WorkerTask2.invokeHandler(entry, 500000, 475000);
          }
          Envelope e = MessageFactory.create(ComponentType.ACTION_58, GameClient.controller.cipher);
          // Here y and x go out unadjusted, as a short and an int, with no map base added,
          // alongside extra and the selection fields.
          e.buffer.writeIntOrderE(Locale2.id);
          e.buffer.writeShortOrderA(y);
          e.buffer.writeShortOrderA(GameClient.selectedX);
          e.buffer.writeIntBigEndian(x);
          e.buffer.writeShortOrderA(extra);
          e.buffer.writeShortOrderB(GameClient.lastTileY);
          Client.controller.enqueue(e);
        }
      }
      // Pads the message with zero fields, two shorts and one int, around the real values.
      if (action == 16) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_16, GameClient.controller.cipher);
        e.buffer.writeShortOrderA(CacheFiles.mapBaseY + y);
        e.buffer.writeByteA(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderA(0);
        e.buffer.writeShortOrderB(widgetIndex);
        e.buffer.writeShortOrderB(0);
        e.buffer.writeShortLittleEndian(Constants.mapBaseX + x);
        e.buffer.writeIntOrderD(0);
        Client.controller.enqueue(e);
      }
      if (action == 1001) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_1001, GameClient.controller.cipher);
        e.buffer.writeShortOrderA(CacheFiles.mapBaseY + y);
        e.buffer.writeShortOrderA(Constants.mapBaseX + x);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderA(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 10 && GameClient.npcs[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_10, GameClient.controller.cipher);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderC(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 9 && GameClient.npcs[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_9, GameClient.controller.cipher);
        e.buffer.writeShortLittleEndian(widgetIndex);
        e.buffer.writeByteC(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      if (action == 15 && GameClient.actors[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_15, GameClient.controller.cipher);
        e.buffer.writeByteC(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderB(GameClient.lastTileY);
        e.buffer.writeShortOrderC(widgetIndex);
        e.buffer.writeShortOrderA(GameClient.selectedX);
        e.buffer.writeIntBigEndian(Locale2.id);
        Client.controller.enqueue(e);
      }
      // Also writes zero padding, an int and two shorts, interleaved with the coordinates.
      if (action == 1) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_1, GameClient.controller.cipher);
        e.buffer.writeIntBigEndian(0);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderA(CacheFiles.mapBaseY + y);
        e.buffer.writeShortOrderC(0);
        e.buffer.writeShortOrderA(widgetIndex);
        e.buffer.writeShortOrderC(0);
        e.buffer.writeShortOrderA(Constants.mapBaseX + x);
        Client.controller.enqueue(e);
      }
      // Click bookkeeping runs before the lookups, so it is recorded even when no message follows.
      if (action == 1003) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        WidgetNode node = GameClient.npcs[widgetIndex];
        if (node != null) {
          ObjectDefinition definition = node.definition;
          // A definition with transforms is replaced by resolveTarget's result, and a null result
          // sends nothing.
          if (definition.transforms != null) definition = definition.resolveTarget();
          if (definition != null) {
            Envelope e = MessageFactory.create(ComponentType.ACTION_1003, GameClient.controller.cipher);
            // The message carries the resolved definition id, not widgetIndex.
            e.buffer.writeShortOrderB(definition.id);
            Client.controller.enqueue(e);
          }
        }
      }
      if (action == 4) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_4, GameClient.controller.cipher);
        e.buffer.writeShortLittleEndian(Constants.mapBaseX + x);
        e.buffer.writeShortOrderA(CacheFiles.mapBaseY + y);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortLittleEndian(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Codes 1008 to 1012 send nothing here; they wrap widgetIndex and the packed y and x
      // positions in a SceneKey and hand it to WorkerTask2.
      if (action == 1008 ||
        action == 1009 ||
        action == 1010 ||
        action == 1011 ||
        action == 1012) {
        Object[] params = new Object[1];
        PackedPosition first = new PackedPosition(y);
        PackedPosition second = new PackedPosition(x);
        MenuEntry entry = new MenuEntry();
        params[0] = new SceneKey(widgetIndex, first, second);
        entry.params = params;
        // The priority equals the action minus 998, so 1008 gives 10 and 1012 gives 14; the
        // default branch cannot be reached because the outer test admits only these five codes.
        switch (action) {
          case 1008: {
            entry.priority = 10;
            break;
          }
          case 1009: {
            entry.priority = 11;
            break;
          }
          case 1010: {
            entry.priority = 12;
            break;
          }
          case 1011: {
            entry.priority = 13;
            break;
          }
          case 1012: {
            entry.priority = 14;
            break;
          }
          default: {
            break;
          }
        }
        WorkerTask2.invokeHandler(entry, 500000, 475000);
      }
      if (action == 49 && GameClient.actors[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_49, GameClient.controller.cipher);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortLittleEndian(widgetIndex);
        Client.controller.enqueue(e);
      }
      // When the scene is locked, only the active flag is set and the earlier target is kept;
      // otherwise a new pending click is recorded with the current SceneState seed, the target y
      // and x, and both tile fields reset to -1.
      if (action == 23) {
        if (Client.sceneLocked) {
          WorldClickState.active = true;
        } else {
          WorldClickState.pending = true;
          WorldClickState.active = true;
          WorldClickState.seed = SceneState.seed;
          WorldClickState.targetY = y;
          WorldClickState.targetX = x;
          WorldClickState.tileX = -1;
          WorldClickState.tileY = -1;
        }
      }
      if (action == 44 && GameClient.actors[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_44, GameClient.controller.cipher);
        e.buffer.writeShortLittleEndian(widgetIndex);
        e.buffer.writeByteC(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      if (action == 45 && GameClient.actors[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_45, GameClient.controller.cipher);
        e.buffer.writeByteC(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderA(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Pads with zero fields, as codes 1, 14 and 16 do.
      if (action == 7 && GameClient.npcs[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_7, GameClient.controller.cipher);
        e.buffer.writeShortOrderB(widgetIndex);
        e.buffer.writeShortLittleEndian(0);
        e.buffer.writeByteA(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeIntOrderC(0);
        e.buffer.writeShortLittleEndian(0);
        Client.controller.enqueue(e);
      }
      // Always sends the button message; for an opcode 5 component it sets the config to
      // timings[0] instead of toggling it.
      if (action == 29) {
        Envelope e = MessageFactory.create(ComponentType.ACTION_BUTTON, GameClient.controller.cipher);
        e.buffer.writeIntOrderD(x);
        Client.controller.enqueue(e);
        SpriteFrame v = World.interfaceLoader.getComponentById(x);
        if (v != null &&
          v.offsetTable != null &&
          v.offsetTable[0][0] == 5) {
          int varIndex = v.offsetTable[0][1];
          // applyConfig runs only on a change, so if the value already equals timings[0] nothing
          // further happens; timings is assumed non-null and non-empty because only offsetTable is
          // checked.
          if (BitMasks.buf2[varIndex] != v.timings[0]) {
            BitMasks.buf2[varIndex] = v.timings[0];
            Projectile.applyConfig(varIndex);
          }
        }
      }
      if (action == 13 && GameClient.npcs[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_13, GameClient.controller.cipher);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortLittleEndian(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 19) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_19, GameClient.controller.cipher);
        e.buffer.writeByteA(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderA(CacheFiles.mapBaseY + y);
        e.buffer.writeShortOrderB(Constants.mapBaseX + x);
        e.buffer.writeShortOrderC(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Sends zero padding around widgetIndex, ending with an int 0.
      if (action == 14 && GameClient.actors[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_14, GameClient.controller.cipher);
        e.buffer.writeShortLittleEndian(0);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderC(0);
        e.buffer.writeShortOrderC(widgetIndex);
        e.buffer.writeIntOrderD(0);
        Client.controller.enqueue(e);
      }
      if (action == 5) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_5, GameClient.controller.cipher);
        e.buffer.writeByteC(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortOrderB(Constants.mapBaseX + x);
        e.buffer.writeShortOrderA(CacheFiles.mapBaseY + y);
        e.buffer.writeShortOrderA(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 18) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_18, GameClient.controller.cipher);
        e.buffer.writeShortLittleEndian(Constants.mapBaseX + x);
        e.buffer.writeShortLittleEndian(CacheFiles.mapBaseY + y);
        e.buffer.writeShortOrderC(widgetIndex);
        e.buffer.writeByteNegated(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      if (action == 46 && GameClient.actors[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = MessageFactory.create(ComponentType.ACTION_46, GameClient.controller.cipher);
        e.buffer.writeByteA(GameClient.inputBuffer.isDown(82) ? 1 : 0);
        e.buffer.writeShortLittleEndian(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Runs for every action that reaches the else block, so every code except 25, which flushes
      // only when it finds a component.
      if (GameClient.debugMode) FaceLink.flushPendingRequest();
    }
  }

  @Override
  public int getCode() {
    return this.slot;
  }

  @Override
  public String toString() {
    // Group 0, which covers noSlot and defaultSlot, prints as an empty string; every other group
    // falls back to the default Object text of class name and hash.
    switch (this.group) {
      case 0:
        return "";
      default:
        return super.toString();
    }
  }
}
