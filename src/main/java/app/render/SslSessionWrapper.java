/*
 * Implements SSLSession over a TlsSocket. It reads the negotiated cipher suite and the peer
 * certificates from that socket. The remaining session getters return a fixed value or throw
 * UnsupportedOperationException. Two static client helpers also live here. handleTouch turns
 * scrollbar clicks and wheel movement into a scroll offset kept in the frame's zOrder. resetState
 * empties the mode controller's queue, resets controller and client fields, and can then enqueue a
 * message with the member mode and canvas size.
 */
package app.render;

import app.render.codec.Message;

import java.lang.reflect.Field;
import java.security.Principal;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.security.cert.X509Certificate;

import org.bouncycastle.crypto.tls.CipherSuite;

/**
 * A minimal javax.net.ssl.SSLSession that reports the cipher suite and peer certificates
 * of a socket.
 */
public final class SslSessionWrapper implements SSLSession {

    public static String cachedName;

    /**
     * The socket whose peer certificates are reported.
     */
    public final TlsSocket socket;

    /**
     * @param socket The socket to report on.
     */
    public SslSessionWrapper(TlsSocket socket) {
        // The socket is only referenced, so the getters report whatever the socket holds at the
        // time they are called.
        this.socket = socket;
    }

    /**
     * Handles clicks on the arrows and thumb of a vertical scrollbar and
     * applies the scroll wheel.
     */
    public static final void handleTouch(SpriteFrame frame, int x, int y, int height, int contentHeight, int mouseX, int mouseY) {
        // After a drag in the previous call, the thumb's hit area is widened by 32 pixels on each
        // side, so a drag continues when the pointer drifts sideways.
        if (GameClient.dragActive) {
            GameClient.dragOffset = 32;
        } else {
            GameClient.dragOffset = 0;
        }

        // Drag state is cleared here and set again only if this call hits the thumb track.
        GameClient.dragActive = false;
        if (DataType.heldButton == 1 || !FetchTask.loaded && DataType.heldButton == 4) {
            arrows:
            {
                // The top 16x16 arrow lowers the offset by 4, and the bottom arrow raises it by 4.
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    frame.zOrder -= 4;
                    Renderer.markDirty(frame);
                    break arrows;
                }

                if (mouseX >= x && mouseX < x + 16 && mouseY >= y + height - 16 && mouseY < y + height) {
                    frame.zOrder += 4;
                    Renderer.markDirty(frame);
                } else if (mouseX >= x - GameClient.dragOffset && mouseX < x + 16 + GameClient.dragOffset && mouseY >= y + 16 && mouseY < y + height - 16) {
                    // The track is the height minus the two 16-pixel arrows, and the thumb is at
                    // least 8 pixels long.
                    int trackLength = height - 32;
                    // With height 100 and contentHeight 400, the track is 68 and the thumb is 100
                    // * 68 / 400 = 17.
                    int thumbLength = height * trackLength / contentHeight;
                    if (thumbLength < 8) {
                        thumbLength = 8;
                    }

                    // The pointer's position, measured from the thumb's centre, is scaled onto the
                    // scroll range. In the example above, mouseY = y + 24 gives 0 and mouseY = y +
                    // 75 gives 300 * 51 / 51 = 300, the maximum.
                    frame.zOrder = (contentHeight - height) * (mouseY - y - 16 - thumbLength / 2) / (trackLength - thumbLength);
                    Renderer.markDirty(frame);
                    GameClient.dragActive = true;
                }
            }
        }

        // The wheel area extends left by the frame's scaleX, and its bottom edge is inclusive.
        // Each wheel unit scrolls by 45.
        if (GameClient.scrollDelta != 0 && mouseX >= x - frame.scaleX && mouseY >= y && mouseX < x + 16 && mouseY <= y + height) {
            frame.zOrder += 45 * GameClient.scrollDelta;
            Renderer.markDirty(frame);
        }

    }

    public static void resetState() {
        ModeController controller = GameClient.modeController;

        // Queued nodes are unlinked one at a time until the sentinel links to itself; only then
        // does the reset run.
        while (true) {
            NodeList2 list = controller.queue;
            LinkNode sentinel = list.sentinel;
            LinkNode first = sentinel.next;
            if (sentinel == first) {
                controller.queuedCount = 0;
                controller.outBuffer.position = 0;
                controller.current = null;
                controller.recent = null;
                controller.older = null;
                controller.oldest = null;
                controller.idleCycles = 0;
                controller.pendingBytes = 0;
                GameClient.pendingAction = 0;
                GameClient.activeTab = 0;
                GameClient.menuOpen = false;
                GameClient.frameCount = 0;
                GameClient.loginTimer = 0;

                int index;
                // All 2048 actor slots are cleared.
                for (index = 0; index < 2048; ++index) {
                    GameClient.actors[index] = null;
                }

                SessionData.viewState = null;

                // Only non-null NPC entries have their focused field reset to -1.
                for (index = 0; index < GameClient.npcs.length; ++index) {
                    if (GameClient.npcs[index] != null) {
                        ((ClientState2) GameClient.npcs[index]).focusedField = -1;
                    }
                }

                // A fresh bucket-mode cache with 32 buckets replaces the old one, so keys are
                // spread by their low five bits.
                DataArchive.cache = new NodeCache(32, 1);
                MapZone2.setGameState(30);

                for (index = 0; index < 100; ++index) {
                    GameClient.flags[index] = true;
                }

                // The controller is read again and checked for null before sending.
                controller = GameClient.modeController;
                if (controller != null) {
                    Message message = controller.cipher;
                    // The message is sent only when the controller has a cipher.
                    if (message != null) {
                        Envelope gameMessage = MessageFactory.create(ComponentType.messageType, message);
                        // The payload is one byte, 2 in member mode and 1 otherwise, followed by
                        // the canvas width and height as shorts.
                        gameMessage.buffer.writeByte(GameClient.memberMode ? 2 : 1);
                        gameMessage.buffer.writeShortOrderA(Attribute.canvasWidth);
                        gameMessage.buffer.writeShortOrderA(Protocol.canvasHeight);
                        controller.enqueue(gameMessage);
                    }
                }

                return;
            }

            first.unlink();
        }
    }

    /**
     * @return Always 0.
     */
    @Override
    public final int getApplicationBufferSize() {
        return 0;
    }

    /**
     * @return The suite the handshake chose, by its standard name (TLS_NULL_WITH_NULL_NULL before
     *         a handshake); Bouncy Castle's CipherSuite constants carry these names.
     */
    @Override
    public final String getCipherSuite() {
        try {
            // The public fields of CipherSuite are scanned, and the first one whose int value
            // equals the socket's suite supplies the name. If none matches, the result is null.
            for (Field field : CipherSuite.class.getFields()) {
                if (field.getInt(null) == this.socket.cipherSuite) {
                    return field.getName();
                }
            }
        } catch (IllegalAccessException e) {
            // A field that cannot be read is reported as an IllegalStateException that wraps the
            // cause.
            throw new IllegalStateException(e);
        }
        return null;
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final long getCreationTime() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final byte[] getId() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final long getLastAccessedTime() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final Certificate[] getLocalCertificates() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final Principal getLocalPrincipal() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final int getPacketBufferSize() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return Always {@code null}.
     */
    @Override
    public final X509Certificate[] getPeerCertificateChain() {
        return null;
    }

    /**
     * @return The peer certificates held by the socket.
     */
    @Override
    public final Certificate[] getPeerCertificates() {
        // This and getCipherSuite report real data; every other getter returns a fixed value or
        // throws.
        return this.socket.peerCertificates;
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final String getPeerHost() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return Always 0.
     */
    @Override
    public final int getPeerPort() {
        return 0;
    }

    /**
     * @return Always {@code null}.
     */
    @Override
    public final Principal getPeerPrincipal() {
        return null;
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final String getProtocol() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final SSLSessionContext getSessionContext() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final Object getValue(String key) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final String[] getValueNames() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final void invalidate() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final boolean isValid() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final void putValue(String key, Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation.
     */
    @Override
    public final void removeValue(String name) {
        throw new UnsupportedOperationException();
    }
}
