/*
 * Adapts a Bouncy Castle TlsClientProtocol to the SSLSocket API: the streams and close go straight
 * to the protocol, startHandshake connects it through an ExtensionTlsClient built around this
 * socket, and the configuration getters and setters are fixed stubs. The same class also hosts a
 * static script opcode handler that works on two shared stacks, ints in RegionLoader.spriteIds
 * indexed by ScriptState.stackPointer and strings in RegionLoader.labels indexed by
 * CursorHelper.frameIndex. Each index names the next free slot, so a pop pre-decrements and a push
 * post-increments. Handlers either leave results on those stacks or build an Envelope and enqueue
 * it on GameClient.controller.
 */
package app.render;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.crypto.tls.TlsClientProtocol;


public final class TlsSocket extends SSLSocket {
    public static SessionLists sessionState = new SessionLists(400);
    public static Raster[] handlers;
    public static int pendingCount;
    public final TlsClientProtocol protocol;
    public final String host;
    public Certificate[] peerCertificates;
    public int cipherSuite;

    /**
     * Only stores the protocol and host; nothing is exchanged until startHandshake is called.
     */
    public TlsSocket(TlsClientProtocol protocol, String host) {
        this.protocol = protocol;
        this.host = host;
    }

    // Runs one script opcode; returns 1 when handled, 2 when the opcode is not known here.
    public static int runOpcode(int opcode) {
        // Pushes the first argument recorded by the last 5001, without popping anything.
        if (opcode == 5000) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.pendingArg1;
            return 1;
        }

        int value;
        // Pops three ints in push order: after the pointer drops by three, e.g. from 10 to 7,
        // slots 7, 8 and 9 hold the first, second and third argument. The first and third are kept
        // in GameClient.pendingArg1 and pendingArg2 so that 5000 and 5016 can push them back
        // later.
        if (opcode == 5001) {
            ScriptState.stackPointer -= 3;
            GameClient.pendingArg1 = RegionLoader.spriteIds[ScriptState.stackPointer];
            value = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            MenuSlot found = null;
            // Slots are tried in this order and the first whose slot equals the second argument
            // wins; a value matching none of them leaves found null and falls back to
            // slotOneGroupOne below, so the byte sent is the resolved slot, not necessarily the
            // requested value.
            MenuSlot[] slots = new MenuSlot[]{MenuSlot.slotTwoGroupOne, MenuSlot.slotZeroGroupOne, MenuSlot.slotOneGroupOne};

            MenuSlot candidate;
            for (int index = 0; index < slots.length; ++index) {
                candidate = slots[index];
                if (value == candidate.slot) {
                    found = candidate;
                    break;
                }
            }

            ColorOverride.selected = found;
            if (ColorOverride.selected == null) {
                ColorOverride.selected = MenuSlot.slotOneGroupOne;
            }

            GameClient.pendingArg2 = RegionLoader.spriteIds[ScriptState.stackPointer + 2];
            // The three bytes go out in argument order with the middle one replaced by the
            // resolved slot; the fallback above means ColorOverride.selected is non-null when it
            // is written.
            Envelope message = MessageFactory.create(ComponentType.MODE_UPDATE, GameClient.controller.cipher);
            message.buffer.writeByte(GameClient.pendingArg1);
            message.buffer.writeByte(ColorOverride.selected.slot);
            message.buffer.writeByte(GameClient.pendingArg2);
            GameClient.controller.enqueue(message);
            return 1;
        } else {
            String text;
            if (opcode == 5002) {
                text = RegionLoader.labels[--CursorHelper.frameIndex];
                ScriptState.stackPointer -= 2;
                int first = RegionLoader.spriteIds[ScriptState.stackPointer];
                value = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
                Envelope message = MessageFactory.create(ComponentType.NAME_REPORT, GameClient.controller.cipher);
                // The leading size byte counts the text as TextUtil.encodedLength reports it plus
                // the two single bytes written after it.
                message.buffer.writeByte(TextUtil.encodedLength(text) + 2);
                message.buffer.writeCString(text);
                // The first int is sent one lower than popped, e.g. 4 goes out as 3.
                message.buffer.writeByte(first - 1);
                message.buffer.writeByte(value);
                GameClient.controller.enqueue(message);
                return 1;
            } else if (opcode == 5003) {
                // Pops an interface id and a child id, the child being on top.
                ScriptState.stackPointer -= 2;
                value = RegionLoader.spriteIds[ScriptState.stackPointer];
                int child = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
                Widget widget = SessionData.getComponent(value, child);
                // Pushes three ints and three strings interleaved: serial, kind, then text, label
                // and hint, then a status that is 1 when resolveEnabled holds, else 2 when
                // resolveVisible holds, else 0. Null strings are pushed as empty strings so
                // readers of the string stack get no null.
                if (widget != null) {
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = widget.serial;
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = widget.kind;
                    RegionLoader.labels[CursorHelper.frameIndex++] = widget.text != null ? widget.text : "";
                    RegionLoader.labels[CursorHelper.frameIndex++] = widget.label != null ? widget.label : "";
                    RegionLoader.labels[CursorHelper.frameIndex++] = widget.hint != null ? widget.hint : "";
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = widget.resolveEnabled() ? 1 : (widget.resolveVisible() ? 2 : 0);
                } else {
                    // A missing component pushes the same shape, -1, 0, three empty strings and 0,
                    // so the calling script pops the same counts either way and can test the -1.
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                    RegionLoader.labels[CursorHelper.frameIndex++] = "";
                    RegionLoader.labels[CursorHelper.frameIndex++] = "";
                    RegionLoader.labels[CursorHelper.frameIndex++] = "";
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                }

                return 1;
            } else if (opcode == 5004) {
                value = RegionLoader.spriteIds[--ScriptState.stackPointer];
                // Looks the node up by one popped id in ShadeMath.spriteCache instead of by
                // interface and child, and pushes node.type where 5003 pushes serial; the rest of
                // the layout and the missing case match 5003.
                Widget node = (Widget)ShadeMath.spriteCache.findNode(value);
                if (node != null) {
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = node.type;
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = node.kind;
                    RegionLoader.labels[CursorHelper.frameIndex++] = node.text != null ? node.text : "";
                    RegionLoader.labels[CursorHelper.frameIndex++] = node.label != null ? node.label : "";
                    RegionLoader.labels[CursorHelper.frameIndex++] = node.hint != null ? node.hint : "";
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = node.resolveEnabled() ? 1 : (node.resolveVisible() ? 2 : 0);
                } else {
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                    RegionLoader.labels[CursorHelper.frameIndex++] = "";
                    RegionLoader.labels[CursorHelper.frameIndex++] = "";
                    RegionLoader.labels[CursorHelper.frameIndex++] = "";
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                }

                return 1;
            } else if (opcode == 5005) {
                // Pushes the resolved slot from the last 5001, or -1 while ColorOverride.selected
                // is null.
                if (ColorOverride.selected == null) {
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
                } else {
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = ColorOverride.selected.slot;
                }

                return 1;
            } else if (opcode == 5008) {
                // Pops a string and one int and passes -1 as the middle argument of
                // TextDrawer.encodeMessage; 5010 is the same except that this argument is popped
                // from the stack too.
                text = RegionLoader.labels[--CursorHelper.frameIndex];
                int target = RegionLoader.spriteIds[--ScriptState.stackPointer];
                Envelope message = TextDrawer.encodeMessage(target, -1, text);
                GameClient.controller.enqueue(message);
                return 1;
            } else if (opcode == 5009) {
                // Pops two strings in push order: the recipient sits below the body.
                CursorHelper.frameIndex -= 2;
                String recipient = RegionLoader.labels[CursorHelper.frameIndex];
                String body = RegionLoader.labels[CursorHelper.frameIndex + 1];
                int placeholder = 0;
                Envelope message = MessageFactory.create(ComponentType.TEXT_TO_NAME, GameClient.controller.cipher);
                // A zero short is written first to reserve room for the length, and start is taken
                // after it, so the difference passed to putBackShort counts only the recipient and
                // body bytes, e.g. 20 when they take 20 bytes.
                message.buffer.writeShortOrderA(placeholder);
                int start = message.buffer.position;
                message.buffer.writeCString(recipient);
                ResourceCache.writeString(message.buffer, body);
                message.buffer.putBackShort(message.buffer.position - start);
                GameClient.controller.enqueue(message);
                return 1;
            } else if (opcode == 5010) {
                text = RegionLoader.labels[--CursorHelper.frameIndex];
                ScriptState.stackPointer -= 2;
                value = RegionLoader.spriteIds[ScriptState.stackPointer];
                int second = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
                Envelope message = TextDrawer.encodeMessage(value, second, text);
                GameClient.controller.enqueue(message);
                return 1;
            } else {
                if (opcode == 5015) {
                    text = "";
                    // Pushes the raw name from the view state's position key, or an empty string
                    // when either the viewer or its key is null.
                    Actor viewer = SessionData.viewState;
                    if (viewer != null) {
                        CacheKey key = viewer.position;
                        if (key != null) {
                            text = key.rawName;
                        }
                    }

                    RegionLoader.labels[CursorHelper.frameIndex++] = text;
                    return 1;
                } else if (opcode == 5016) {
                    // Pushes the third argument recorded by the last 5001.
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.pendingArg2;
                    return 1;
                } else if (opcode == 5017) {
                    // Works in place on the top int without moving the pointer: the id becomes
                    // that FrameSet's frameCount, or 0 when the lookup finds nothing.
                    value = RegionLoader.spriteIds[ScriptState.stackPointer - 1];
                    FrameSet frames = (FrameSet)ShadeMath.lookup.get(value);
                    RegionLoader.spriteIds[ScriptState.stackPointer - 1] = frames != null ? frames.frameCount : 0;
                    return 1;
                } else if (opcode == 5018) {
                    value = RegionLoader.spriteIds[ScriptState.stackPointer - 1];
                    // Also in place: the id is swapped for the serial of the node before it in its
                    // queue, or -1 when the id is unknown or the neighbour is the node pool's
                    // sentinel, which bounds the list. 5019 does the same with the following node.
                    Widget node = (Widget)ShadeMath.spriteCache.findNode(value);
                    int result = -1;
                    if (node != null) {
                        LinkedNode previous = node.queuePrevious;
                        if (previous != (LinkedNode)ShadeMath.nodePool.sentinel) {
                            result = ((Widget)previous).serial;
                        }
                    }

                    RegionLoader.spriteIds[ScriptState.stackPointer - 1] = result;
                    return 1;
                } else if (opcode == 5019) {
                    value = RegionLoader.spriteIds[ScriptState.stackPointer - 1];
                    Widget node = (Widget)ShadeMath.spriteCache.findNode(value);
                    int result = -1;
                    if (node != null) {
                        LinkedNode following = node.queueNext;
                        if (following != (LinkedNode)ShadeMath.nodePool.sentinel) {
                            result = ((Widget)following).serial;
                        }
                    }

                    RegionLoader.spriteIds[ScriptState.stackPointer - 1] = result;
                    return 1;
                } else if (opcode == 5020) {
                    // The checks below are independent ifs, not an else chain, and none returns,
                    // so a text that matches a local command is still forwarded as COMMAND_TEXT at
                    // the end, as is one that matches none.
                    text = RegionLoader.labels[--CursorHelper.frameIndex];
                    if (text.equalsIgnoreCase("toggleroof")) {
                        TileView.preferences.roofsHidden = !TileView.preferences.roofsHidden;
                        SpriteBank.saveState();
                        // The new flag value, already saved by SpriteBank.saveState, picks which
                        // of the two notices is registered with type 99.
                        if (TileView.preferences.roofsHidden) {
                            ModelVisibility.registerEntry(99, "", "Roofs are now all hidden", null);
                        } else {
                            ModelVisibility.registerEntry(99, "", "Roofs will only be removed selectively", null);
                        }
                    }

                    if (text.startsWith("zbuf")) {
                        // Parses the text after the first five characters as base 10, so zbuf 1
                        // gives 1 and enables the mode; any other number, such as 0 or 2, disables
                        // it.
                        int flag = WidgetNode.parseRadix(10, text.substring(5).trim());
                        boolean enabled = flag == 1;
                        GameShell shell = GlyphRun.sharedSlot;
                        // The depth buffer is rebuilt only when the setting changes: tileSize *
                        // height + 1 floats when enabled, e.g. 765 by 503 gives 384796, none when
                        // disabled. Canvas is then repointed at the grid's pixels, size and
                        // buffer, with its bounds reset to the whole grid.
                        if (shell.fullscreen != enabled) {
                            shell.fullscreen = enabled;
                            PixelGrid grid = ResourceHolder.instance;
                            grid.floatBuffer = enabled ? new float[grid.tileSize * grid.height + 1] : null;
                            int height = grid.height;
                            int[] pixels = grid.pixels;
                            int width = grid.tileSize;
                            Canvas.pixels = pixels;
                            Canvas.width = width;
                            Canvas.height = height;
                            Canvas.depthBuffer = (float[]) grid.floatBuffer;
                            Canvas.setBounds(0, 0, width, height);
                        }

                        int[] palette = RasterTables.colorPalette;
                        // The rasterizer is reselected on every zbuf command, even when nothing
                        // changed above: fixedRasterizer only when enabled and Canvas now holds a
                        // depth buffer, otherwise softRasterizer.
                        if (enabled && null != Canvas.depthBuffer) {
                            RasterTables.activeRasterizer = RasterTables.fixedRasterizer;
                        } else {
                            RasterTables.activeRasterizer = RasterTables.softRasterizer;
                        }
                    }

                    if (text.equalsIgnoreCase("z")) {
                        GameClient.zToggle = !GameClient.zToggle;
                    }

                    if (text.equalsIgnoreCase("displayfps")) {
                        TileView.preferences.showFps = !TileView.preferences.showFps;
                        SpriteBank.saveState();
                    }

                    if (text.equalsIgnoreCase("renderself")) {
                        GameClient.renderSelf = !GameClient.renderSelf;
                    }

                    if (text.equalsIgnoreCase("mouseovertext")) {
                        int mouseOver = GameClient.mouseOverId;
                    }

                    // Commands in this block act only at privilegeLevel 2 or higher; below that
                    // they have no local effect and are just forwarded like any other text.
                    if (GameClient.privilegeLevel >= 2) {
                        if (text.equalsIgnoreCase("errortest")) {
                            // Throwing here leaves runOpcode before the forward below, so
                            // errortest is not enqueued.
                            throw new RuntimeException();
                        }

                        if (text.equalsIgnoreCase("showcoord")) {
                            Constants.mapView.showCoords = !Constants.mapView.showCoords;
                        }

                        if (text.equalsIgnoreCase("fpson")) {
                            TileView.preferences.showFps = true;
                            SpriteBank.saveState();
                        }

                        if (text.equalsIgnoreCase("fpsoff")) {
                            TileView.preferences.showFps = false;
                            SpriteBank.saveState();
                        }

                        if (text.equalsIgnoreCase("gc")) {
                            System.gc();
                        }

                        if (text.equalsIgnoreCase("clientdrop")) {
                            HttpMethod.flushPending();
                        }
                    }

                    Envelope message = MessageFactory.create(ComponentType.COMMAND_TEXT, GameClient.controller.cipher);
                    // The size byte is the character count plus one, e.g. 3 for gc, counted with
                    // length() rather than TextUtil.encodedLength as in 5002.
                    message.buffer.writeByte(text.length() + 1);
                    message.buffer.writeCString(text);
                    GameClient.controller.enqueue(message);
                    return 1;
                } else if (opcode == 5021) {
                    // Stored lower-cased and trimmed, so 5022 pushes back the normalized form,
                    // e.g. GC with surrounding spaces comes back as gc.
                    GameClient.chatCommand = RegionLoader.labels[--CursorHelper.frameIndex].toLowerCase().trim();
                    return 1;
                } else if (opcode == 5022) {
                    RegionLoader.labels[CursorHelper.frameIndex++] = GameClient.chatCommand;
                    return 1;
                } else if (opcode == 5023) {
                    text = RegionLoader.labels[--CursorHelper.frameIndex];
                    System.out.println(text);
                    return 1;
                } else if (opcode == 5030) {
                    // Same lookup and layout as 5003 followed by one more empty string and one
                    // more 0, so four ints and four strings are pushed whether or not the
                    // component exists.
                    ScriptState.stackPointer -= 2;
                    value = RegionLoader.spriteIds[ScriptState.stackPointer];
                    int child = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
                    Widget widget = SessionData.getComponent(value, child);
                    if (widget != null) {
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = widget.serial;
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = widget.kind;
                        RegionLoader.labels[CursorHelper.frameIndex++] = widget.text != null ? widget.text : "";
                        RegionLoader.labels[CursorHelper.frameIndex++] = widget.label != null ? widget.label : "";
                        RegionLoader.labels[CursorHelper.frameIndex++] = widget.hint != null ? widget.hint : "";
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = widget.resolveEnabled() ? 1 : (widget.resolveVisible() ? 2 : 0);
                        RegionLoader.labels[CursorHelper.frameIndex++] = "";
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                    } else {
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                        RegionLoader.labels[CursorHelper.frameIndex++] = "";
                        RegionLoader.labels[CursorHelper.frameIndex++] = "";
                        RegionLoader.labels[CursorHelper.frameIndex++] = "";
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                        RegionLoader.labels[CursorHelper.frameIndex++] = "";
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                    }

                    return 1;
                } else if (opcode == 5031) {
                    // Extends 5004 in the same way 5030 extends 5003.
                    value = RegionLoader.spriteIds[--ScriptState.stackPointer];
                    Widget node = (Widget)ShadeMath.spriteCache.findNode(value);
                    if (node != null) {
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = node.type;
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = node.kind;
                        RegionLoader.labels[CursorHelper.frameIndex++] = node.text != null ? node.text : "";
                        RegionLoader.labels[CursorHelper.frameIndex++] = node.label != null ? node.label : "";
                        RegionLoader.labels[CursorHelper.frameIndex++] = node.hint != null ? node.hint : "";
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = node.resolveEnabled() ? 1 : (node.resolveVisible() ? 2 : 0);
                        RegionLoader.labels[CursorHelper.frameIndex++] = "";
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                    } else {
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                        RegionLoader.labels[CursorHelper.frameIndex++] = "";
                        RegionLoader.labels[CursorHelper.frameIndex++] = "";
                        RegionLoader.labels[CursorHelper.frameIndex++] = "";
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                        RegionLoader.labels[CursorHelper.frameIndex++] = "";
                        RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
                    }

                    return 1;
                } else {
                    // Unknown opcodes change neither stack nor either pointer.
                    return 2;
                }
            }
        }
    }

    public static ComponentType[] listOpcodes() {
        // Builds a new array on each call holding SET2_ID0 through SET2_ID126 in id order, 127
        // entries.
        return new ComponentType[]{ComponentType.SET2_ID0, ComponentType.SET2_ID1, ComponentType.SET2_ID2, ComponentType.SET2_ID3, ComponentType.SET2_ID4, ComponentType.SET2_ID5, ComponentType.SET2_ID6, ComponentType.SET2_ID7, ComponentType.SET2_ID8, ComponentType.SET2_ID9, ComponentType.SET2_ID10, ComponentType.SET2_ID11, ComponentType.SET2_ID12, ComponentType.SET2_ID13, ComponentType.SET2_ID14, ComponentType.SET2_ID15, ComponentType.SET2_ID16, ComponentType.SET2_ID17, ComponentType.SET2_ID18, ComponentType.SET2_ID19, ComponentType.SET2_ID20, ComponentType.SET2_ID21, ComponentType.SET2_ID22, ComponentType.SET2_ID23, ComponentType.SET2_ID24, ComponentType.SET2_ID25, ComponentType.SET2_ID26, ComponentType.SET2_ID27, ComponentType.SET2_ID28, ComponentType.SET2_ID29, ComponentType.SET2_ID30, ComponentType.SET2_ID31, ComponentType.SET2_ID32, ComponentType.SET2_ID33, ComponentType.SET2_ID34, ComponentType.SET2_ID35, ComponentType.SET2_ID36, ComponentType.SET2_ID37, ComponentType.SET2_ID38, ComponentType.SET2_ID39, ComponentType.SET2_ID40, ComponentType.SET2_ID41, ComponentType.SET2_ID42, ComponentType.SET2_ID43, ComponentType.SET2_ID44, ComponentType.SET2_ID45, ComponentType.SET2_ID46, ComponentType.SET2_ID47, ComponentType.SET2_ID48, ComponentType.SET2_ID49, ComponentType.SET2_ID50, ComponentType.SET2_ID51, ComponentType.SET2_ID52, ComponentType.SET2_ID53, ComponentType.SET2_ID54, ComponentType.SET2_ID55, ComponentType.SET2_ID56, ComponentType.SET2_ID57, ComponentType.SET2_ID58, ComponentType.SET2_ID59, ComponentType.SET2_ID60, ComponentType.SET2_ID61, ComponentType.SET2_ID62, ComponentType.SET2_ID63, ComponentType.SET2_ID64, ComponentType.SET2_ID65, ComponentType.SET2_ID66, ComponentType.SET2_ID67, ComponentType.SET2_ID68, ComponentType.SET2_ID69, ComponentType.SET2_ID70, ComponentType.SET2_ID71, ComponentType.SET2_ID72, ComponentType.SET2_ID73, ComponentType.SET2_ID74, ComponentType.SET2_ID75, ComponentType.SET2_ID76, ComponentType.SET2_ID77, ComponentType.SET2_ID78, ComponentType.SET2_ID79, ComponentType.SET2_ID80, ComponentType.SET2_ID81, ComponentType.SET2_ID82, ComponentType.SET2_ID83, ComponentType.SET2_ID84, ComponentType.SET2_ID85, ComponentType.SET2_ID86, ComponentType.SET2_ID87, ComponentType.SET2_ID88, ComponentType.SET2_ID89, ComponentType.SET2_ID90, ComponentType.SET2_ID91, ComponentType.SET2_ID92, ComponentType.SET2_ID93, ComponentType.SET2_ID94, ComponentType.SET2_ID95, ComponentType.SET2_ID96, ComponentType.SET2_ID97, ComponentType.SET2_ID98, ComponentType.SET2_ID99, ComponentType.SET2_ID100, ComponentType.SET2_ID101, ComponentType.SET2_ID102, ComponentType.SET2_ID103, ComponentType.SET2_ID104, ComponentType.SET2_ID105, ComponentType.SET2_ID106, ComponentType.SET2_ID107, ComponentType.SET2_ID108, ComponentType.SET2_ID109, ComponentType.SET2_ID110, ComponentType.SET2_ID111, ComponentType.SET2_ID112, ComponentType.SET2_ID113, ComponentType.SET2_ID114, ComponentType.SET2_ID115, ComponentType.SET2_ID116, ComponentType.SET2_ID117, ComponentType.SET2_ID118, ComponentType.SET2_ID119, ComponentType.SET2_ID120, ComponentType.SET2_ID121, ComponentType.SET2_ID122, ComponentType.SET2_ID123, ComponentType.SET2_ID124, ComponentType.SET2_ID125, ComponentType.SET2_ID126};
    }

    // Returns the first entry whose code matches, or null.
    public static CodedEnum findByCode(CodedEnum[] values, int code) {
        // A linear scan: with duplicate codes the earliest entry wins, and an empty array returns
        // null at once.
        for (int index = 0; index < values.length; ++index) {
            CodedEnum entry = values[index];
            if (code == entry.getCode()) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Listeners are not stored, so none is told when the handshake completes.
     */
    @Override
    public final void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
    }

    @Override
    public final synchronized void close() throws IOException {
        // Closing is left entirely to the protocol; the lock is this socket.
        this.protocol.close();
    }

    /**
     * The configuration getters here and below report fixed values, false or null, whatever was
     * passed to the setters.
     */
    @Override
    public final boolean getEnableSessionCreation() {
        return false;
    }

    @Override
    public final String[] getEnabledCipherSuites() {
        return null;
    }

    @Override
    public final String[] getEnabledProtocols() {
        return null;
    }

    @Override
    public final InputStream getInputStream() {
        // Both streams come from the protocol, so bytes read or written pass through its TLS
        // record layer.
        return this.protocol.getInputStream();
    }

    @Override
    public final boolean getNeedClientAuth() {
        return false;
    }

    @Override
    public final OutputStream getOutputStream() {
        return this.protocol.getOutputStream();
    }

    @Override
    public final SSLSession getSession() {
        // A new SslSessionWrapper around this socket is built on each call, so repeated calls
        // return distinct objects for the same connection.
        return new SslSessionWrapper(this);
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return null;
    }

    @Override
    public final String[] getSupportedProtocols() {
        return null;
    }

    @Override
    public final boolean getUseClientMode() {
        return false;
    }

    @Override
    public final boolean getWantClientAuth() {
        return false;
    }

    @Override
    public final void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
    }

    /**
     * These setters discard their arguments, so no getter above reflects them.
     */
    @Override
    public final void setEnableSessionCreation(boolean enabled) {
    }

    @Override
    public final void setEnabledCipherSuites(String[] suites) {
    }

    @Override
    public final void setEnabledProtocols(String[] protocols) {
    }

    @Override
    public final void setNeedClientAuth(boolean need) {
    }

    @Override
    public final void setUseClientMode(boolean mode) {
    }

    @Override
    public final void setWantClientAuth(boolean want) {
    }

    @Override
    public final void startHandshake() throws IOException {
        // A fresh ExtensionTlsClient is built around this socket and handed to protocol.connect,
        // which in the blocking protocol returns once the handshake has finished; only then do the
        // streams above carry application data.
        ExtensionTlsClient client = new ExtensionTlsClient(this);
        this.protocol.connect(client);
    }
}
