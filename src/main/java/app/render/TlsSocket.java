package app.render;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.crypto.tls.TlsClientProtocol;

import app.anim.Animation2;

/**
 * An SSLSocket front for a BouncyCastle TlsClientProtocol. Streams and close go to the protocol,
 * and every configuration setter does nothing, so cipher suites and protocols come only from the
 * protocol and the client built in startHandshake.
 */
public final class TlsSocket extends SSLSocket {
    public static Animation2 sessionState;
    public static Raster[] handlers;
    public static int pendingCount;
    public final TlsClientProtocol protocol;
    public final String host;
    public Certificate[] peerCertificates;

    public TlsSocket(TlsClientProtocol protocol, String host) {
        this.protocol = protocol;
        this.host = host;
    }

    // Runs one script opcode; returns 1 when handled, 2 when the opcode is not known here.
    public static int runOpcode(int opcode) {
        // The int stack is spriteIds, indexed by stackPointer, and the string stack is labels,
        // indexed by frameIndex. Each opcode must pop and push exactly the counts its script
        // expects, or later opcodes read the wrong slots.
        if (opcode == 5000) {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.pendingArg1;
            return 1;
        }

        int value;
        if (opcode == 5001) {
            // Pops three ints at once. The first becomes pendingArg1, the second picks the menu
            // slot and the third becomes pendingArg2. All are read upward from the lowered
            // pointer.
            ScriptState.stackPointer -= 3;
            GameClient.pendingArg1 = RegionLoader.spriteIds[ScriptState.stackPointer];
            value = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
            MenuSlot found = null;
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
            // A slot value that matches none of the three falls back to slotOneGroupOne, so this
            // opcode never leaves selected null.
            if (ColorOverride.selected == null) {
                ColorOverride.selected = MenuSlot.slotOneGroupOne;
            }

            GameClient.pendingArg2 = RegionLoader.spriteIds[ScriptState.stackPointer + 2];
            Envelope message = MessageFactory.create(ComponentType.MODE_UPDATE, GameClient.modeController.cipher);
            message.buffer.writeByte(GameClient.pendingArg1);
            message.buffer.writeByte(ColorOverride.selected.slot);
            message.buffer.writeByte(GameClient.pendingArg2);
            GameClient.modeController.enqueue(message);
            return 1;
        } else {
            String text;
            if (opcode == 5002) {
                text = RegionLoader.labels[--CursorHelper.frameIndex];
                ScriptState.stackPointer -= 2;
                int first = RegionLoader.spriteIds[ScriptState.stackPointer];
                value = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
                Envelope message = MessageFactory.create(ComponentType.NAME_REPORT, GameClient.modeController.cipher);
                // The size byte adds 2 to the encoded text length, matching the two single bytes
                // written after the string.
                message.buffer.writeByte(TextUtil.encodedLength(text) + 2);
                message.buffer.writeCString(text);
                // The first int goes out one lower than the script passed, so 5 is sent as 4.
                message.buffer.writeByte(first - 1);
                message.buffer.writeByte(value);
                GameClient.modeController.enqueue(message);
                return 1;
            } else if (opcode == 5003) {
                ScriptState.stackPointer -= 2;
                value = RegionLoader.spriteIds[ScriptState.stackPointer];
                int child = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
                Widget widget = SessionData.getComponent(value, child);
                // Both branches push three ints and three strings, so the script sees the same
                // stack shape whether or not the component exists. A missing one reads as serial
                // -1.
                if (widget != null) {
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = widget.serial;
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = widget.kind;
                    RegionLoader.labels[CursorHelper.frameIndex++] = widget.text != null ? widget.text : "";
                    RegionLoader.labels[CursorHelper.frameIndex++] = widget.label != null ? widget.label : "";
                    RegionLoader.labels[CursorHelper.frameIndex++] = widget.hint != null ? widget.hint : "";
                    // Status is 1 when enabled, 2 when visible but not enabled, and 0 otherwise.
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = widget.resolveEnabled() ? 1 : (widget.resolveVisible() ? 2 : 0);
                } else {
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
                // The widget is looked up by its id in spriteCache, not by parent and child, and
                // its type is pushed where 5003 pushes the serial.
                Widget node = (Widget)ShadeMath.spriteCache.get(value);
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
                if (ColorOverride.selected == null) {
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
                } else {
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = ColorOverride.selected.slot;
                }

                return 1;
            } else if (opcode == 5008) {
                text = RegionLoader.labels[--CursorHelper.frameIndex];
                int target = RegionLoader.spriteIds[--ScriptState.stackPointer];
                // The -1 fills the second argument that 5010 takes from the stack.
                Envelope message = TextDrawer.encodeMessage(target, -1, text);
                GameClient.modeController.enqueue(message);
                return 1;
            } else if (opcode == 5009) {
                CursorHelper.frameIndex -= 2;
                String recipient = RegionLoader.labels[CursorHelper.frameIndex];
                String body = RegionLoader.labels[CursorHelper.frameIndex + 1];
                int placeholder = 0;
                Envelope message = MessageFactory.create(ComponentType.TEXT_TO_NAME, GameClient.modeController.cipher);
                message.buffer.writeShortOrderA(placeholder);
                // Start is taken after the reserved short, so the measured size covers only the
                // two strings and not the size field.
                int start = message.buffer.position;
                message.buffer.writeCString(recipient);
                ResourceCache.writeString(message.buffer, body);
                // The size is only known once both strings are written, so a zero short was
                // reserved first and the bytes written since start are passed back. For example,
                // start 12 and an end position of 30 give 18.
                message.buffer.putBackShort(message.buffer.position - start);
                GameClient.modeController.enqueue(message);
                return 1;
            } else if (opcode == 5010) {
                text = RegionLoader.labels[--CursorHelper.frameIndex];
                ScriptState.stackPointer -= 2;
                value = RegionLoader.spriteIds[ScriptState.stackPointer];
                int second = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
                Envelope message = TextDrawer.encodeMessage(value, second, text);
                GameClient.modeController.enqueue(message);
                return 1;
            } else {
                if (opcode == 5015) {
                    text = "";
                    Actor viewer = SessionData.viewState;
                    // An empty string is pushed when there is no view state or it has no position,
                    // so exactly one string is always pushed.
                    if (viewer != null) {
                        CacheKey key = viewer.position;
                        if (key != null) {
                            text = key.name;
                        }
                    }

                    RegionLoader.labels[CursorHelper.frameIndex++] = text;
                    return 1;
                } else if (opcode == 5016) {
                    RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.pendingArg2;
                    return 1;
                } else if (opcode == 5017) {
                    // Reads the top int without popping and overwrites it in place, so the stack
                    // depth is unchanged. An unknown id yields 0 frames.
                    value = RegionLoader.spriteIds[ScriptState.stackPointer - 1];
                    FrameSet frames = (FrameSet)ShadeMath.lookup.get(value);
                    RegionLoader.spriteIds[ScriptState.stackPointer - 1] = frames != null ? frames.frameCount : 0;
                    return 1;
                } else if (opcode == 5018) {
                    value = RegionLoader.spriteIds[ScriptState.stackPointer - 1];
                    Widget node = (Widget)ShadeMath.spriteCache.get(value);
                    int result = -1;
                    if (node != null) {
                        LinkedNode previous = node.queuePrevious;
                        // The sentinel marks the list end, so the first widget yields -1, just
                        // like an id missing from spriteCache.
                        if (previous != (LinkedNode)ShadeMath.widgetList.sentinel) {
                            result = ((Widget)previous).serial;
                        }
                    }

                    RegionLoader.spriteIds[ScriptState.stackPointer - 1] = result;
                    return 1;
                } else if (opcode == 5019) {
                    value = RegionLoader.spriteIds[ScriptState.stackPointer - 1];
                    Widget node = (Widget)ShadeMath.spriteCache.get(value);
                    int result = -1;
                    if (node != null) {
                        LinkedNode following = node.queueNext;
                        // The sentinel marks the list end, so the last widget yields -1, just like
                        // an id missing from spriteCache.
                        if (following != (LinkedNode)ShadeMath.widgetList.sentinel) {
                            result = ((Widget)following).serial;
                        }
                    }

                    RegionLoader.spriteIds[ScriptState.stackPointer - 1] = result;
                    return 1;
                } else if (opcode == 5020) {
                    text = RegionLoader.labels[--CursorHelper.frameIndex];
                    if (text.equalsIgnoreCase("toggleroof")) {
                        TileView.preferences.roofsHidden = !TileView.preferences.roofsHidden;
                        SpriteBank.saveState();
                        if (TileView.preferences.roofsHidden) {
                            ModelVisibility.registerEntry(99, "", "Roofs are now all hidden", null);
                        } else {
                            ModelVisibility.registerEntry(99, "", "Roofs will only be removed selectively", null);
                        }
                    }

                    if (text.startsWith("zbuf")) {
                        // Reads whatever follows the first five characters, as in "zbuf 1". Text
                        // shorter than five characters makes substring throw. Only a parsed value
                        // of exactly 1 turns the buffer on.
                        int flag = WidgetNode.parseRadix(10, text.substring(5).trim());
                        boolean enabled = flag == 1;
                        GameShell shell = GlyphRun.sharedSlot;
                        if (shell.fullscreen != enabled) {
                            shell.fullscreen = enabled;
                            PixelGrid grid = ResourceHolder.instance;
                            // The buffer holds one float per pixel plus one spare, so a 512 by 334
                            // grid gets 171009 entries. Turning the flag off drops the buffer.
                            grid.floatBuffer = enabled ? new float[grid.tileSize * grid.height + 1] : null;
                            int height = grid.height;
                            int[] pixels = grid.pixels;
                            int width = grid.tileSize;
                            // The shared canvas statics are reloaded from the grid, so drawing
                            // sees the new buffer or its absence, and the clip is reset to the
                            // full grid.
                            Canvas.pixels = pixels;
                            Canvas.width = width;
                            Canvas.height = height;
                            Canvas.depthBuffer = (float[]) grid.floatBuffer;
                            Canvas.setBounds(0, 0, width, height);
                        }

                        int[] palette = RasterTables.colorPalette;
                        // The rasterizer is chosen on every zbuf command, even when the flag did
                        // not change, so it always matches the current canvas buffer.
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

                    // The commands below only act at privilege level 2 or above. Lower levels
                    // still send the text on.
                    if (GameClient.privilegeLevel >= 2) {
                        if (text.equalsIgnoreCase("errortest")) {
                            // This throws on purpose, leaving the script run through an unchecked
                            // exception.
                            throw new RuntimeException();
                        }

                        if (text.equalsIgnoreCase("showcoord")) {
                            ChatState.current.loginPending = !ChatState.current.loginPending;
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

                    // Every command is sent to the server after the local handling above,
                    // including the ones acted on here. Only errortest stops before this, because
                    // it throws. The size byte adds one to the character count.
                    Envelope message = MessageFactory.create(ComponentType.COMMAND_TEXT, GameClient.modeController.cipher);
                    message.buffer.writeByte(text.length() + 1);
                    message.buffer.writeCString(text);
                    GameClient.modeController.enqueue(message);
                    return 1;
                } else if (opcode == 5021) {
                    // Stored lowercased and trimmed, so 5022 returns this normalised form, not the
                    // text the script passed.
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
                    ScriptState.stackPointer -= 2;
                    value = RegionLoader.spriteIds[ScriptState.stackPointer];
                    int child = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
                    Widget widget = SessionData.getComponent(value, child);
                    // Same as 5003, with one extra empty string and one zero int at the end. Both
                    // branches push four ints and four strings.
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
                    value = RegionLoader.spriteIds[--ScriptState.stackPointer];
                    Widget node = (Widget)ShadeMath.spriteCache.get(value);
                    // Same as 5004, with the extra empty string and zero int at the end of each
                    // branch, so the shape never depends on the lookup.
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
                    return 2;
                }
            }
        }
    }

    /**
     * Returns a fresh array of OPCODE_0 through OPCODE_126 in order, 127 entries, so index n holds
     * OPCODE_n.
     */
    public static ComponentType[] listOpcodes() {
        return new ComponentType[]{ComponentType.OPCODE_0, ComponentType.OPCODE_1, ComponentType.OPCODE_2, ComponentType.OPCODE_3, ComponentType.OPCODE_4, ComponentType.OPCODE_5, ComponentType.OPCODE_6, ComponentType.OPCODE_7, ComponentType.OPCODE_8, ComponentType.OPCODE_9, ComponentType.OPCODE_10, ComponentType.OPCODE_11, ComponentType.OPCODE_12, ComponentType.OPCODE_13, ComponentType.OPCODE_14, ComponentType.OPCODE_15, ComponentType.OPCODE_16, ComponentType.OPCODE_17, ComponentType.OPCODE_18, ComponentType.OPCODE_19, ComponentType.OPCODE_20, ComponentType.OPCODE_21, ComponentType.OPCODE_22, ComponentType.OPCODE_23, ComponentType.OPCODE_24, ComponentType.OPCODE_25, ComponentType.OPCODE_26, ComponentType.OPCODE_27, ComponentType.OPCODE_28, ComponentType.OPCODE_29, ComponentType.OPCODE_30, ComponentType.OPCODE_31, ComponentType.OPCODE_32, ComponentType.OPCODE_33, ComponentType.OPCODE_34, ComponentType.OPCODE_35, ComponentType.OPCODE_36, ComponentType.OPCODE_37, ComponentType.OPCODE_38, ComponentType.OPCODE_39, ComponentType.OPCODE_40, ComponentType.OPCODE_41, ComponentType.OPCODE_42, ComponentType.OPCODE_43, ComponentType.OPCODE_44, ComponentType.OPCODE_45, ComponentType.OPCODE_46, ComponentType.OPCODE_47, ComponentType.OPCODE_48, ComponentType.OPCODE_49, ComponentType.OPCODE_50, ComponentType.OPCODE_51, ComponentType.OPCODE_52, ComponentType.OPCODE_53, ComponentType.OPCODE_54, ComponentType.OPCODE_55, ComponentType.OPCODE_56, ComponentType.OPCODE_57, ComponentType.OPCODE_58, ComponentType.OPCODE_59, ComponentType.OPCODE_60, ComponentType.OPCODE_61, ComponentType.OPCODE_62, ComponentType.OPCODE_63, ComponentType.OPCODE_64, ComponentType.OPCODE_65, ComponentType.OPCODE_66, ComponentType.OPCODE_67, ComponentType.OPCODE_68, ComponentType.OPCODE_69, ComponentType.OPCODE_70, ComponentType.OPCODE_71, ComponentType.OPCODE_72, ComponentType.OPCODE_73, ComponentType.OPCODE_74, ComponentType.OPCODE_75, ComponentType.OPCODE_76, ComponentType.OPCODE_77, ComponentType.OPCODE_78, ComponentType.OPCODE_79, ComponentType.OPCODE_80, ComponentType.OPCODE_81, ComponentType.OPCODE_82, ComponentType.OPCODE_83, ComponentType.OPCODE_84, ComponentType.OPCODE_85, ComponentType.OPCODE_86, ComponentType.OPCODE_87, ComponentType.OPCODE_88, ComponentType.OPCODE_89, ComponentType.OPCODE_90, ComponentType.OPCODE_91, ComponentType.OPCODE_92, ComponentType.OPCODE_93, ComponentType.OPCODE_94, ComponentType.OPCODE_95, ComponentType.OPCODE_96, ComponentType.OPCODE_97, ComponentType.OPCODE_98, ComponentType.OPCODE_99, ComponentType.OPCODE_100, ComponentType.OPCODE_101, ComponentType.OPCODE_102, ComponentType.OPCODE_103, ComponentType.OPCODE_104, ComponentType.OPCODE_105, ComponentType.OPCODE_106, ComponentType.OPCODE_107, ComponentType.OPCODE_108, ComponentType.OPCODE_109, ComponentType.OPCODE_110, ComponentType.OPCODE_111, ComponentType.OPCODE_112, ComponentType.OPCODE_113, ComponentType.OPCODE_114, ComponentType.OPCODE_115, ComponentType.OPCODE_116, ComponentType.OPCODE_117, ComponentType.OPCODE_118, ComponentType.OPCODE_119, ComponentType.OPCODE_120, ComponentType.OPCODE_121, ComponentType.OPCODE_122, ComponentType.OPCODE_123, ComponentType.OPCODE_124, ComponentType.OPCODE_125, ComponentType.OPCODE_126};
    }

    // Returns the first entry whose code matches, or null.
    public static CodedEnum findByCode(CodedEnum[] values, int code) {
        for (int index = 0; index < values.length; ++index) {
            CodedEnum entry = values[index];
            if (code == entry.getCode()) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Listeners are dropped, so nothing is told when a handshake completes.
     */
    @Override
    public final void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
    }

    @Override
    public final synchronized void close() throws IOException {
        this.protocol.close();
    }

    @Override
    public final boolean getEnableSessionCreation() {
        return false;
    }

    /**
     * These getters return null rather than an array, so a caller must check before iterating.
     */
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

    /**
     * A new wrapper around this socket is made on every call, so two calls never return the same
     * object.
     */
    @Override
    public final SSLSession getSession() {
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

    /**
     * On a blocking TlsClientProtocol, connect runs the whole handshake before it returns, so the
     * streams can be used once this call ends. A fresh client is built on each call.
     */
    @Override
    public final void startHandshake() throws IOException {
        ExtensionTlsClient client = new ExtensionTlsClient(this);
        this.protocol.connect(client);
    }
}
