package app.render;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.bouncycastle.crypto.tls.DefaultTlsClient;
import org.bouncycastle.crypto.tls.TlsAuthentication;

/**
 * TLS client that sends the socket's host name in a server_name
 * extension.
 */
public final class ExtensionTlsClient extends DefaultTlsClient {

    /** Socket whose host name is sent to the server. */
    public final TlsSocket socket;

    public ExtensionTlsClient(TlsSocket outer) {
        this.socket = outer;
    }

    /**
     * Closes the game connection, clears the client's caches and
     * resets the scene.
     */
    public static final void clearCaches() {
        ModeController controller = GameClient.modeController;
        // The connection is closed and the field cleared first, so a later call does not close it
        // again.
        Protocol source = controller.connection;
        if (source != null) {
            source.close();
            controller.connection = null;
        }
        ScriptOps.releaseCaches();
        MinimapDrawer.minimapSprite.clear();
        // This assumes GameClient.collisionMaps holds at least four entries.
        for (int index = 0; index < 4; index++) {
            GameClient.collisionMaps[index].reset();
        }
        GameClient.worldCache.clear();
        System.gc();
        MapRegion2.initScene(0, 0);
        CacheRegistry2.readySlots.clear();
        GameClient.cacheReady = false;
        WorldMapSectionType.clearAll();
        MapZone2.setGameState(10);
    }

    // Kept on the socket for its session's getCipherSuite.
    @Override
    public final void notifySelectedCipherSuite(int selectedCipherSuite) {
        super.notifySelectedCipherSuite(selectedCipherSuite);
        socket.cipherSuite = selectedCipherSuite;
    }

    @Override
    public final TlsAuthentication getAuthentication() {
        return new SessionData(this);
    }

    /**
     * Returns the parent's extensions, or a new table if there are none,
     * with a server_name extension (type 0) carrying the socket's host.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final Hashtable getClientExtensions() throws IOException {
        Hashtable extensions = super.getClientExtensions();
        // Extension data: list length, name type 0 (host name), name length, name.
        byte[] host = socket.host.getBytes();

        ByteArrayOutputStream newSection = new ByteArrayOutputStream();
        DataOutputStream hstExtensions = new DataOutputStream(newSection);
        // For host "a.io", this writes 00 07, then 00, then 00 04, then the four name bytes, nine
        // bytes in all. The host is encoded with the platform default charset.
        hstExtensions.writeShort(host.length + 3);
        hstExtensions.writeByte(0);
        hstExtensions.writeShort(host.length);
        hstExtensions.write(host);
        hstExtensions.close();
        Hashtable newSessionData;
        if (extensions != null) {
            newSessionData = extensions;
        } else {
            newSessionData = new Hashtable();
        }
        // Type 0 is server_name. Any existing entry of that type is replaced, and the parent's own
        // table is modified in place when present.
        newSessionData.put(Integer.valueOf(0), newSection.toByteArray());
        return newSessionData;
    }
}
