package app.render;

/**
 * Menu slot identified by a slot index within a group. Instances are immutable, and the constants
 * below cover groups 0 to 3.
 */
public final class MenuSlot implements CodedEnum {
  public static Raster[] slotTable;
  /**
   * Group 0 holds noSlot and defaultSlot. Both print as an empty string through toString.
   */
  public static final MenuSlot noSlot = new MenuSlot(0, 0);
  /**
   * The no-argument constructor yields slot 2 in group 0, which differs from noSlot's slot 0.
   */
  public static final MenuSlot defaultSlot = new MenuSlot();
  public static final MenuSlot slotZeroGroupOne = new MenuSlot(0, 1);
  public static final MenuSlot slotOneGroupOne = new MenuSlot(1, 1);
  public static final MenuSlot slotTwoGroupOne = new MenuSlot(2, 1);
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
  public static final MenuSlot slotZeroGroupThree = new MenuSlot(0, 3);
  public static final MenuSlot slotTwoGroupThree = new MenuSlot(2, 3);
  public final int group;
  public final int slot;

  /**
   * The slot index comes first and the group second. For example, new MenuSlot(3, 2) is slot 3 of
   * group 2.
   */
  public MenuSlot(int slot, int group) {
    this.group = group;
    this.slot = slot;
  }

  public MenuSlot() {
    this.group = 0;
    this.slot = 2;
  }

  // Runs the chosen menu option; action codes of 2000 and up map onto the codes below 2000.
  public static final void handleOption(int y, int x, int action, int widgetIndex, int extra, String optionText, int clickX, int clickY) {
    // The 2000 offset is removed only once. For example, 2004 becomes 4 and runs action 4, while
    // 4004 becomes 2004 and matches no branch.
    if (action >= 2000) action -= 2000;
    // Actions 1004, 26 and 22 are tested before the action-25 split, so they run whatever follows.
    // Every other action lives in the else part.
    if (action == 1004) {
      Client.lastClickX = clickX;
      Client.lastClickY = clickY;
      Client.clickType = 2;
      Client.clickFlags = 0;
      // Each packet's write order and byte transforms (BE, LE, Add, Inverse, Negate, Subtract)
      // make up its byte layout. Reordering writes or changing a variant changes the bytes sent
      // for that packet type.
      Envelope e = Effects.newPacket(ComponentType.ACTION_1004, Client.controller.cipher);
      e.buffer.writeShortBE(widgetIndex);
      // Local coordinates are offset by the region base. For example, baseX 3200 and x 22 send
      // 3222.
      e.buffer.writeShortLE(Constants.mapBaseX + x);
      e.buffer.writeShortLE(CacheFiles.mapBaseY + y);
      Client.controller.enqueue(e);
    }
    if (action == 26) MidiUtil.clearSession();
    if (action == 22) {
      Client.lastClickX = clickX;
      Client.lastClickY = clickY;
      Client.clickType = 2;
      Client.clickFlags = 0;
      Client.pointerX = y;
      Client.pointerY = x;
      Envelope e = Effects.newPacket(ComponentType.ACTION_22, Client.controller.cipher);
      e.buffer.writeShortAddLE(Constants.mapBaseX + x);
      e.buffer.writeShortAddLE(widgetIndex);
      e.buffer.writeShortAddLE(CacheFiles.mapBaseY + y);
      // The key state is sent as a one-byte flag: 1 when key 82 is down, otherwise 0.
      e.buffer.writeByteInverse(Client.keyboard.isKeyDown(82) ? 1 : 0);
      Client.controller.enqueue(e);
    }
    if (action == 25) {
      SpriteFrame v = World.interfaceLoader.getChildComponent(x, y);
      if (v != null) {
        FaceLink.reset();
        // The shift binds tighter than the mask, so this keeps bits 11 to 16 of the height, giving
        // a range of 0 to 63. For example, 0x1F800 >> 11 & 63 gives 63.
        FadeTask.selectUnit(x, y, SceneHelper.heightOf(v) >> 11 & 63, extra);
        int slotIndex = Client.slotIndex;
        Client.targetName = SortColumn.getNonBlankName(v);
        // A missing name is replaced by the literal text "null", so targetName is never null after
        // this block.
        if (Client.targetName == null) Client.targetName = "null";
        // Enabled targets show their hint followed by a white (0xFFFFFF) tag. Otherwise the title
        // is wrapped in green (0x00FF00) and then white.
        if (v.enabled) Client.targetText = v.hint + ColourTag.colorTag(16777215);
        else
          Client.targetText = ColourTag.colorTag(65280) + v.title + ColourTag.colorTag(16777215);
      }
    } else {
      if (action == 6) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_6, Client.controller.cipher);
        e.buffer.writeByteNegate(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortAddLE(Constants.mapBaseX + x);
        e.buffer.writeShortLE(widgetIndex);
        e.buffer.writeShortBE(CacheFiles.mapBaseY + y);
        Client.controller.enqueue(e);
      }
      // The packet goes out only when a widget exists at this index. widgetIndex must be within
      // the widgets array, otherwise the lookup throws.
      if (action == 11 && Client.widgets[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_11, Client.controller.cipher);
        e.buffer.writeShortAddLE(widgetIndex);
        e.buffer.writeByteInverse(Client.keyboard.isKeyDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      if (action == 12 && Client.widgets[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_12, Client.controller.cipher);
        e.buffer.writeByteSubtract(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortLE(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Actions 48, 51, 50, 47, 15, 49, 44, 45, 14 and 46 check widgetData. Actions 11, 12, 8, 10,
      // 9, 7 and 13 check widgets instead.
      if (action == 48 && Client.widgetData[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_48, Client.controller.cipher);
        e.buffer.writeShortAddLE(widgetIndex);
        e.buffer.writeByteNegate(Client.keyboard.isKeyDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      if (action == 3) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_3, Client.controller.cipher);
        e.buffer.writeByteAdd(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortAdd(Constants.mapBaseX + x);
        e.buffer.writeShortLE(CacheFiles.mapBaseY + y);
        e.buffer.writeShortBE(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 17) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_17, Client.controller.cipher);
        e.buffer.writeShortAdd(CacheFiles.mapBaseY + y);
        e.buffer.writeByteNegate(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortBE(Constants.mapBaseX + x);
        e.buffer.writeIntBE(Locale2.id);
        e.buffer.writeShortLE(Client.selectedX);
        e.buffer.writeShortLE(Client.lastTileY);
        e.buffer.writeShortBE(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 20) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_20, Client.controller.cipher);
        e.buffer.writeShortBE(CacheFiles.mapBaseY + y);
        e.buffer.writeShortLE(Constants.mapBaseX + x);
        e.buffer.writeByteNegate(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortLE(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 51 && Client.widgetData[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_51, Client.controller.cipher);
        e.buffer.writeByteAdd(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortAdd(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Sent only while no target is pending. If the registry lookup returns null, pendingTarget
      // stays null and the next action 30 sends again.
      if (action == 30 && Client.pendingTarget == null) {
        // This branch does not record the click position. It sends x as a full int and y as a
        // short.
        Envelope e = Effects.newPacket(ComponentType.ACTION_30, Client.controller.cipher);
        e.buffer.writeIntBE(x);
        e.buffer.writeShortAddLE(y);
        Client.controller.enqueue(e);
        // pendingTarget is assigned before it is passed to Renderer.markDirty, so the redraw
        // sees the new value.
        Renderer.markDirty(Client.pendingTarget = World.interfaceLoader.getChildComponent(x, y));
      }
      if (action == 21) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_21, Client.controller.cipher);
        e.buffer.writeShortAddLE(Constants.mapBaseX + x);
        e.buffer.writeShortLE(widgetIndex);
        e.buffer.writeByteNegate(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortAddLE(CacheFiles.mapBaseY + y);
        Client.controller.enqueue(e);
      }
      if (action == 50 && Client.widgetData[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_50, Client.controller.cipher);
        e.buffer.writeShortAdd(widgetIndex);
        e.buffer.writeByteInverse(Client.keyboard.isKeyDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      // Actions 57 and 1007 share this path. They are queued only when the registry has a child at
      // (x, y).
      if ((action == 57 || action == 1007) && World.interfaceLoader.getChildComponent(x, y) != null)
        ClientHelper.queueAction(optionText, widgetIndex, x, y, extra);
      if (action == 28) {
        // Actions 28, 24 and 29 all send the same ACTION_BUTTON packet with x as a little-endian
        // int. They differ only in the local state change that follows.
        Envelope e = Effects.newPacket(ComponentType.ACTION_BUTTON, Client.controller.cipher);
        e.buffer.writeIntLE(x);
        Client.controller.enqueue(e);
        SpriteFrame v = World.interfaceLoader.getComponentById(x);
        // Only entries whose first offset row starts with 5 change a variable. That row must then
        // hold at least two values, because index 1 is read as the variable index.
        if (v != null &&
          v.offsetTable != null &&
          v.offsetTable[0][0] == 5) {
          int varIndex = v.offsetTable[0][1];
          // 1 - v flips a 0/1 value: 0 becomes 1 and 1 becomes 0. Any other stored value, such as
          // 3, becomes -2 rather than toggling.
          BitMasks.buf2[varIndex] = 1 - BitMasks.buf2[varIndex];
          Projectile.refresh(varIndex);
        }
      }
      if (action == 24) {
        SpriteFrame v = World.interfaceLoader.getComponentById(x);
        // The button packet is sent only when loopCount is zero or less, or when InterfaceLoader.checkConditions
        // approves the entry.
        if (v != null && (v.loopCount <= 0 || InterfaceLoader.checkConditions(v))) {
          Envelope e = Effects.newPacket(ComponentType.ACTION_BUTTON, Client.controller.cipher);
          e.buffer.writeIntLE(x);
          Client.controller.enqueue(e);
        }
      }
      if (action == 47 && Client.widgetData[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_47, Client.controller.cipher);
        e.buffer.writeByteInverse(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortAddLE(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 2) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_2, Client.controller.cipher);
        e.buffer.writeShortBE(widgetIndex);
        e.buffer.writeShortAddLE(Client.lastTileY);
        e.buffer.writeShortLE(Client.selectedX);
        e.buffer.writeShortAdd(Constants.mapBaseX + x);
        e.buffer.writeShortBE(CacheFiles.mapBaseY + y);
        e.buffer.writeIntInverseMiddle(Locale2.id);
        e.buffer.writeByteAdd(Client.keyboard.isKeyDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      if (action == 1002) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Envelope e = Effects.newPacket(ComponentType.ACTION_1002, Client.controller.cipher);
        e.buffer.writeShortAddLE(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 8 && Client.widgets[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_8, Client.controller.cipher);
        e.buffer.writeIntLE(Locale2.id);
        e.buffer.writeShortAdd(widgetIndex);
        e.buffer.writeByteSubtract(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortLE(Client.selectedX);
        e.buffer.writeShortBE(Client.lastTileY);
        Client.controller.enqueue(e);
      }
      if (action == 58) {
        SpriteFrame v = World.interfaceLoader.getChildComponent(x, y);
        if (v != null) {
          // The handler runs before the packet is queued. The packet is still sent when
          // overlayCache is null.
          if (v.overlayCache != null) {
            MenuEntry entry = new MenuEntry();
            entry.target = v;
            entry.index = widgetIndex;
            entry.text = optionText;
            entry.params = v.overlayCache;
            WorkerTask2.invokeHandler(entry, 500000, 475000);
          }
          Envelope e = Effects.newPacket(ComponentType.ACTION_58, Client.controller.cipher);
          e.buffer.writeIntMiddle(Locale2.id);
          e.buffer.writeShortBE(y);
          e.buffer.writeShortBE(Client.selectedX);
          e.buffer.writeIntBE(x);
          e.buffer.writeShortBE(extra);
          e.buffer.writeShortAddLE(Client.lastTileY);
          Client.controller.enqueue(e);
        }
      }
      if (action == 16) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_16, Client.controller.cipher);
        e.buffer.writeShortBE(CacheFiles.mapBaseY + y);
        e.buffer.writeByteAdd(Client.keyboard.isKeyDown(82) ? 1 : 0);
        // The zero writes fill fixed-width fields so the fields after them keep their positions in
        // the packet. Actions 1, 7 and 14 do the same.
        e.buffer.writeShortBE(0);
        e.buffer.writeShortAddLE(widgetIndex);
        e.buffer.writeShortAddLE(0);
        e.buffer.writeShortLE(Constants.mapBaseX + x);
        e.buffer.writeIntLE(0);
        Client.controller.enqueue(e);
      }
      if (action == 1001) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_1001, Client.controller.cipher);
        e.buffer.writeShortBE(CacheFiles.mapBaseY + y);
        e.buffer.writeShortBE(Constants.mapBaseX + x);
        e.buffer.writeByteNegate(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortBE(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 10 && Client.widgets[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_10, Client.controller.cipher);
        e.buffer.writeByteNegate(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortAdd(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 9 && Client.widgets[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_9, Client.controller.cipher);
        e.buffer.writeShortLE(widgetIndex);
        e.buffer.writeByteSubtract(Client.keyboard.isKeyDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      if (action == 15 && Client.widgetData[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_15, Client.controller.cipher);
        e.buffer.writeByteSubtract(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortAddLE(Client.lastTileY);
        e.buffer.writeShortAdd(widgetIndex);
        e.buffer.writeShortBE(Client.selectedX);
        e.buffer.writeIntBE(Locale2.id);
        Client.controller.enqueue(e);
      }
      if (action == 1) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_1, Client.controller.cipher);
        e.buffer.writeIntBE(0);
        e.buffer.writeByteNegate(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortBE(CacheFiles.mapBaseY + y);
        e.buffer.writeShortAdd(0);
        e.buffer.writeShortBE(widgetIndex);
        e.buffer.writeShortAdd(0);
        e.buffer.writeShortBE(Constants.mapBaseX + x);
        Client.controller.enqueue(e);
      }
      if (action == 1003) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        WidgetNode node = Client.widgets[widgetIndex];
        if (node != null) {
          ObjectDefinition definition = node.definition;
          // A definition with transforms is replaced by its resolved target, which may be null.
          // The following null check then skips the packet.
          if (definition.transforms != null) definition = definition.resolveTarget();
          if (definition != null) {
            Envelope e = Effects.newPacket(ComponentType.ACTION_1003, Client.controller.cipher);
            e.buffer.writeShortAddLE(definition.id);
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
        Envelope e = Effects.newPacket(ComponentType.ACTION_4, Client.controller.cipher);
        e.buffer.writeShortLE(Constants.mapBaseX + x);
        e.buffer.writeShortBE(CacheFiles.mapBaseY + y);
        e.buffer.writeByteInverse(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortLE(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Actions 1008 to 1012 map to priorities 10 to 14, that is, action minus 998. For example,
      // 1010 gives priority 12. The default case cannot be reached from inside this test.
      if (action == 1008 ||
        action == 1009 ||
        action == 1010 ||
        action == 1011 ||
        action == 1012) {
        Object[] params = new Object[1];
        // The event receives the packed y position first and the packed x position second.
        PackedPosition first = new PackedPosition(y);
        PackedPosition second = new PackedPosition(x);
        MenuEntry entry = new MenuEntry();
        params[0] = new SceneKey(widgetIndex, first, second);
        entry.params = params;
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
      if (action == 49 && Client.widgetData[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_49, Client.controller.cipher);
        e.buffer.writeByteInverse(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortLE(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 23) {
        // While the scene is locked, only the active flag is set, and the pending target from an
        // earlier click is kept.
        if (Client.sceneLocked) {
          WorldClickState.active = true;
        } else {
          WorldClickState.pending = true;
          WorldClickState.active = true;
          // The scene seed is captured with the target. Both tile values are reset to -1 so that
          // no tile from an earlier click remains.
          WorldClickState.seed = SceneState.seed;
          WorldClickState.targetY = y;
          WorldClickState.targetX = x;
          WorldClickState.tileX = -1;
          WorldClickState.tileY = -1;
        }
      }
      if (action == 44 && Client.widgetData[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_44, Client.controller.cipher);
        e.buffer.writeShortLE(widgetIndex);
        e.buffer.writeByteSubtract(Client.keyboard.isKeyDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      if (action == 45 && Client.widgetData[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_45, Client.controller.cipher);
        e.buffer.writeByteSubtract(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortBE(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 7 && Client.widgets[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_7, Client.controller.cipher);
        e.buffer.writeShortAddLE(widgetIndex);
        e.buffer.writeShortLE(0);
        e.buffer.writeByteAdd(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeIntInverseMiddle(0);
        e.buffer.writeShortLE(0);
        Client.controller.enqueue(e);
      }
      if (action == 29) {
        Envelope e = Effects.newPacket(ComponentType.ACTION_BUTTON, Client.controller.cipher);
        e.buffer.writeIntLE(x);
        Client.controller.enqueue(e);
        SpriteFrame v = World.interfaceLoader.getComponentById(x);
        if (v != null &&
          v.offsetTable != null &&
          v.offsetTable[0][0] == 5) {
          int varIndex = v.offsetTable[0][1];
          // Unlike action 28, this stores timings[0] directly. The refresh is skipped when the
          // value is already equal.
          if (BitMasks.buf2[varIndex] != v.timings[0]) {
            BitMasks.buf2[varIndex] = v.timings[0];
            Projectile.refresh(varIndex);
          }
        }
      }
      if (action == 13 && Client.widgets[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_13, Client.controller.cipher);
        e.buffer.writeByteInverse(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortLE(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 19) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_19, Client.controller.cipher);
        e.buffer.writeByteAdd(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortBE(CacheFiles.mapBaseY + y);
        e.buffer.writeShortAddLE(Constants.mapBaseX + x);
        e.buffer.writeShortAdd(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 14 && Client.widgetData[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_14, Client.controller.cipher);
        e.buffer.writeShortLE(0);
        e.buffer.writeByteNegate(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortAdd(0);
        e.buffer.writeShortAdd(widgetIndex);
        e.buffer.writeIntLE(0);
        Client.controller.enqueue(e);
      }
      if (action == 5) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_5, Client.controller.cipher);
        e.buffer.writeByteSubtract(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortAddLE(Constants.mapBaseX + x);
        e.buffer.writeShortBE(CacheFiles.mapBaseY + y);
        e.buffer.writeShortBE(widgetIndex);
        Client.controller.enqueue(e);
      }
      if (action == 18) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_18, Client.controller.cipher);
        e.buffer.writeShortLE(Constants.mapBaseX + x);
        e.buffer.writeShortLE(CacheFiles.mapBaseY + y);
        e.buffer.writeShortAdd(widgetIndex);
        e.buffer.writeByteNegate(Client.keyboard.isKeyDown(82) ? 1 : 0);
        Client.controller.enqueue(e);
      }
      if (action == 46 && Client.widgetData[widgetIndex] != null) {
        Client.lastClickX = clickX;
        Client.lastClickY = clickY;
        Client.clickType = 2;
        Client.clickFlags = 0;
        Client.pointerX = y;
        Client.pointerY = x;
        Envelope e = Effects.newPacket(ComponentType.ACTION_46, Client.controller.cipher);
        e.buffer.writeByteAdd(Client.keyboard.isKeyDown(82) ? 1 : 0);
        e.buffer.writeShortLE(widgetIndex);
        Client.controller.enqueue(e);
      }
      // Runs for every action except 25, because it sits inside the else part.
      if (Client.debugMode) FaceLink.reset();
    }
  }

  /**
   * Returns the slot index alone, so slots with the same index share an id across groups. For
   * example, slotZeroGroupOne and slotZeroGroupTwo both return 0.
   */
  @Override
  public int getCode() {
    return this.slot;
  }

  @Override
  public String toString() {
    // Group 0 prints as an empty string. Every other group falls back to Object.toString.
    switch (this.group) {
      case 0:
        return "";
      default:
        return super.toString();
    }
  }
}
