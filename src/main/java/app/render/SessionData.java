/*
 * Gathers unrelated helpers around one untyped data field whose contents depend on the
 * constructor. It can hold a parsed JSON map, a one-thread executor for REST requests, a SHA-256
 * digest, a NodeList over a variable-type registry, a list of decoded map entries, an int[][] grid
 * of flag bits, or the TLS client object used by notifyServerCertificate. Each instance method
 * casts data to the one type it expects, so calling it on an instance built another way throws
 * ClassCastException. Static helpers decode map tiles from a packet stream, look up frames and
 * table entries by index, queue archive writes for a background worker thread, and sort names with
 * their ids kept in step.
 */
package app.render;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.crypto.tls.Certificate;
import org.bouncycastle.crypto.tls.CertificateRequest;
import org.bouncycastle.crypto.tls.TlsAuthentication;
import org.bouncycastle.crypto.tls.TlsCredentials;

import h2.JsonList;
import h2.JsonMap;
import h2.JsonParseException;
import h2.JsonReader;
import rest.RestResponse;

public final class SessionData implements TlsAuthentication {
    public static ModelSprite primarySprite;
    public static int index;
    public static ModelSprite secondarySprite;
    public static Raster raster;
    public static Actor actor;
    // The local player.
    public static Actor viewState;
    public static Raster markerSprite;
    public static ModelSprite playNowText;
    public static ModelSprite radioButtonSprite6;
    public static int stateCode;
    public static final SessionData fontP11Full;
    public static final SessionData fontP12Full;
    public static final SessionData fontB12Full;
    public static final SessionData fontVerdana11;
    public static final SessionData fontVerdana13;
    public static final SessionData fontVerdana15;
    public static final SortComparator modeDefault;
    public static final SortComparator modeLast;
    public static final SortComparator modeFirst;
    public static final SortComparator modeSecond;
    public Object data;

    public SessionData(final Object data) {
        this.data = data;
    }

    /**
     * Decodes the bytes as UTF-8, then parses them the same way as the String constructor.
     */
    public SessionData(final byte[] bytes) throws UnsupportedEncodingException {
        this.parseJson(new String(bytes, "UTF-8"));
    }

    public SessionData(final String s) throws UnsupportedEncodingException {
        this.parseJson(s);
    }

    public SessionData(final VarTypeRegistry varTypeRegistry) {
        final NodeList data = new NodeList(varTypeRegistry);
        this.data = data;
    }

    /**
     * Type 11 makes a SHA-256 digest; if that algorithm is unavailable, the stack trace is printed
     * and data stays null. Any other type makes a one-thread executor with a queue of capacity 1,
     * so at most one task runs and one waits; submit checks that capacity.
     */
    public SessionData(final int type) {
        switch (type) {
            default: {
                this.data = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(1), new NamedThreadFactory(this));
                break;
            }
            case 11: {
                MessageDigest instance = null;
                try {
                    instance = MessageDigest.getInstance("SHA-256");
                }
                catch (NoSuchAlgorithmException ex) {
                    ex.printStackTrace();
                }
                this.data = instance;
            }
        }
    }

    /**
     * Reads an unsigned short key, an unsigned byte flag and an unsigned short count, then count
     * entries. Each MapEntry reads itself from the same buffer and receives the key and a byte
     * that is 1 only when the flag is exactly 1.
     */
    public SessionData(final PacketBuffer packetBuffer) {
        final int entryKey = packetBuffer.readUnsignedShort();
        final int flag = packetBuffer.readUnsignedByte();
        byte valueObfuscation = 0;
        if (flag == 1) {
            valueObfuscation = 1;
        }
        final int count = packetBuffer.readUnsignedShort();
        this.data = new ArrayList(count);
        for (int i = 0; i < count; ++i) {
            ((ArrayList) this.data).add(new MapEntry(packetBuffer, valueObfuscation, entryKey));
        }
    }

    public SessionData() {
    }

    /**
     * Reads one tile's opcodes up to a 0. Opcode 1 sets the height and returns at once. Opcodes
     * 2-49 carry an overlay, 50-81 the settings (opcode - 49) and higher ones an underlay
     * (opcode - 81).
     */
    public static final void decodeTile(final PacketBuffer packetBuffer, final int plane, final int x, final int y, final int baseX, final int baseY, final int rotation) {
        // Only planes 0-3 and coordinates 0-103 are stored. Any other tile falls to the final
        // loop, which only skips its bytes.
        if (plane >= 0 && plane < 4 && x >= 0 && x < 104 && y >= 0 && y < 104) {
            // Settings are cleared first, so a tile with no opcode from 50 to 81 ends with
            // settings 0.
            TileData2.tileSettings[plane][x][y] = 0;
            while (true) {
                final int opcode = packetBuffer.readUnsignedShort();
                if (opcode == 0) {
                    break;
                }
                if (opcode == 1) {
                    int height = packetBuffer.readUnsignedByte();
                    // A height byte of 1 counts as 0.
                    if (height == 1) {
                        height = 0;
                    }
                    if (plane == 0) {
                        TileData2.tileHeights[0][x][y] = -height * 8;
                        return;
                    }
                    final int[][][] heights = TileData2.tileHeights;
                    // Upper planes stack on the plane below: height 5 on plane 1, over a plane-0
                    // height of -80, gives -80 - 40 = -120.
                    heights[plane][x][y] = heights[plane - 1][x][y] - height * 8;
                    return;
                }
                else if (opcode <= 49) {
                    RegionLoader.tileOverlays[plane][x][y] = (short)packetBuffer.readShortSigned();
                    // For opcode 14 with rotation 1, the shape is (14 - 2) / 4 = 3 and the
                    // rotation is (12 + 1) & 3 = 1.
                    CacheFiles.overlayShapes[plane][x][y] = (byte)((opcode - 2) / 4);
                    CacheEntry.overlayRotations[plane][x][y] = (byte)(opcode - 2 + rotation & 0x3);
                }
                else if (opcode <= 81) {
                    // Opcode 50 gives settings 1 and opcode 81 gives 32.
                    TileData2.tileSettings[plane][x][y] = (byte)(opcode - 49);
                }
                else {
                    // Opcode 82 gives underlay id 1.
                    TileLayers.underlayIds[plane][x][y] = (short)(opcode - 81);
                }
            }
            // Reached only when the stream ended with 0 without opcode 1. Plane 0 then takes a
            // generated height, and upper planes sit 240 below the plane beneath.
            if (plane == 0) {
                // procedural ground height from layered noise
                int height = (int)((TerrainNoise.noise(baseX + 978096, baseY + 648161, 4) - 128 + (TerrainNoise.noise(baseX + 943025, baseY + 594059, 2) - 128 >> 1) + (TerrainNoise.noise(baseX + 932731, baseY + 556238, 1) - 128 >> 2)) * 0.3) + 35;
                // The noise height is clamped to 10..60 and stored as -80..-480.
                if (height >= 10) {
                    if (height > 60) {
                        height = 60;
                    }
                }
                else {
                    height = 10;
                }
                TileData2.tileHeights[0][x][y] = -height * 8;
                return;
            }
            final int[][][] heights = TileData2.tileHeights;
            heights[plane][x][y] = heights[plane - 1][x][y] - 240;
        }
        else while (true) {
            final int opcode = packetBuffer.readUnsignedShort();
            if (opcode == 0) {
                break;
            }
            if (opcode == 1) {
                packetBuffer.readUnsignedByte();
                break;
            }
            if (opcode <= 49) {
                packetBuffer.readShortSigned();
            }
        }
    }

    /**
     * Message number line of the chat channel of the given type; null when the line is out of
     * range. The channel must exist.
     */
    public static Widget getComponent(int type, int line) {
        FrameSet channel = (FrameSet) ShadeMath.lookup.get(type);
        return line >= 0 && line < channel.frameCount ? channel.frames[line] : null;
    }

    public static EntryRecord getTableEntry(int tableId, int entryIndex) {
        // The table must exist. An entryIndex outside 0..size-1 returns null, and the bound is
        // size, not the array length.
        EntryTable table = (EntryTable) EntryTables.tables.get(tableId);
        if (entryIndex >= 0 && entryIndex < table.size) {
            return table.entries[entryIndex];
        }
        return null;
    }

    public static void requestWrite(int key, byte[] data, CacheWriter2 archive) {
        ScriptOps4 request = new ScriptOps4();
        request.index = 0;
        request.key = key;
        request.data = data;
        request.reader = archive;
        LinkedQueue queue = RequestWorker.pendingRequests;
        // Adding under the queue's own lock keeps concurrent callers from interleaving their
        // changes to the list.
        synchronized (queue) {
            queue.addLast(request);
        }
        synchronized (RequestWorker.monitor) {
            // A counter of 0 is taken as no worker running, so a new thread is started. As a
            // daemon it does not keep the JVM alive, and priority 5 equals Thread.NORM_PRIORITY.
            if (RequestWorker.idleTicks == 0) {
                (RequestWorker.workerThread = new Thread(new RequestWorker())).setDaemon(true);
                RequestWorker.workerThread.start();
                RequestWorker.workerThread.setPriority(5);
            }
            // Both values are set under the monitor on every request, after the start check, so a
            // following caller sees a non-zero counter unless it has since run down.
            RequestWorker.idleTicks = 600;
            RequestWorker.stopRequested = false;
        }
    }

    // quicksort of names, keeping the ids array in step
    public static void sortByKey(String[] names, int[] ids, int low, int high) {
        // Bounds are inclusive, and a range of zero or one element returns at once. The middle
        // element and its id are swapped to high to serve as the pivot.
        if (low < high) {
            int middle = (high + low) / 2;
            String pivot = names[middle];
            names[middle] = names[high];
            names[high] = pivot;
            int pivotId = ids[middle];
            ids[middle] = ids[high];
            ids[high] = pivotId;
            int current = low;
            int store = current;
            // Lomuto partition: each element moved left of store takes its id along.
            for (; current < high; current++) {
                if (pivot != null) {
                    String name = names[current];
                    // With a non-null pivot, null names stay on the right. A name equal to the
                    // pivot moves left only at odd positions (compareTo 0 is >= 0 but not >= 1),
                    // which splits runs of duplicates. With a null pivot, every element moves
                    // left.
                    if (name == null || name.compareTo(pivot) >= (current & 1)) {
                        continue;
                    }
                }
                String name = names[current];
                names[current] = names[store];
                names[store] = name;
                int id = ids[current];
                ids[current] = ids[store];
                ids[store] = id;
                store++;
            }
            // The pivot goes to store, its final place, and each side is then sorted recursively
            // without it.
            names[high] = names[store];
            names[store] = pivot;
            ids[high] = ids[store];
            ids[store] = pivotId;
            sortByKey(names, ids, low, store - 1);
            store++;
            sortByKey(names, ids, store, high);
        }
    }

    public void addObjectFlags(int x, int y, int width, boolean blocksProjectile, int length) {
        // 131328 is 256 with bit 131072 added.
        int flags = blocksProjectile ? 131328 : 256;
        // The width by length rectangle starting at (x, y) is clipped to 0..103, so any part off
        // the grid is ignored.
        for (int tileX = x; tileX < width + x; tileX++) {
            if (tileX >= 0 && tileX < 104) {
                for (int tileY = y; tileY < y + length; tileY++) {
                    if (tileY >= 0 && tileY < 104) {
                        setFlag(tileX, tileY, flags);
                    }
                }
            }
        }
    }

    public void reset() {
        for (int x = 0; x < 104; x++) {
            for (int y = 0; y < 104; y++) {
                int[][] flags = (int[][]) this.data;
                // Cells 1..98 on both axes get bit 24 alone. Row and column 0, and rows and
                // columns 99..103, get all 24 low bits, 16777215.
                if (x != 0 && y != 0 && x < 99 && y < 99) {
                    flags[x][y] = 16777216;
                } else {
                    flags[x][y] = 16777215;
                }
            }
        }
    }

    public RestResponse submit(SecureConnection request) {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) this.data;
        // A full queue is refused up front: the response carries the error "Queue full" and no
        // future.
        if (executor.getQueue().remainingCapacity() <= 0) {
            System.err.println("REST thread pool queue is empty\r\nThread pool size " + executor.getCorePoolSize()
                    + " Queue capacity 1");
            RestResponse response = new RestResponse(17, false);
            response.error = "Queue full";
            Future pending = (Future) response.future;
            if (pending != null) {
                pending.cancel(true);
                response.future = null;
            }
            return response;
        }
        // Otherwise the request runs as a FetchTask, and the returned response holds its Future.
        Future future = executor.submit(new FetchTask(request));
        RestResponse response = new RestResponse(17, false);
        response.future = future;
        return response;
    }

    public void addWallFlags(int x, int y, int type, boolean blocksProjectile, int rotation) {
        // Each wall flags its own tile and the neighbour on its other side with a paired bit: type
        // 0 with rotation 0 sets 128 at (x, y) and 8 at (x - 1, y). Neighbours are written without
        // bounds checks, so the caller must keep them inside the grid. Rotations other than 0-3
        // set nothing.
        if (type == 0) {
            if (rotation == 0) {
                setFlag(x, y, 128);
                setFlag(x - 1, y, 8);
            }
            if (rotation == 1) {
                setFlag(x, y, 2);
                setFlag(x, y + 1, 32);
            }
            if (rotation == 2) {
                setFlag(x, y, 8);
                setFlag(x + 1, y, 128);
            }
            if (rotation == 3) {
                setFlag(x, y, 32);
                setFlag(x, y - 1, 2);
            }
        }
        // Types 1 and 3 use the corner bits 1, 4, 16 and 64 and flag a diagonal neighbour.
        if (type == 1 || type == 3) {
            if (rotation == 0) {
                setFlag(x, y, 1);
                setFlag(x - 1, y + 1, 16);
            }
            if (rotation == 1) {
                setFlag(x, y, 4);
                setFlag(x + 1, y + 1, 64);
            }
            if (rotation == 2) {
                setFlag(x, y, 16);
                setFlag(x + 1, y - 1, 1);
            }
            if (rotation == 3) {
                setFlag(x, y, 64);
                setFlag(x - 1, y - 1, 4);
            }
        }
        // Type 2 joins two straight walls: 130 is 128 + 2, 10 is 8 + 2, 40 is 32 + 8 and 160 is
        // 128 + 32. Each of the two neighbours gets its single paired bit.
        if (type == 2) {
            if (rotation == 0) {
                setFlag(x, y, 130);
                setFlag(x - 1, y, 8);
                setFlag(x, y + 1, 32);
            }
            if (rotation == 1) {
                setFlag(x, y, 10);
                setFlag(x, y + 1, 32);
                setFlag(x + 1, y, 128);
            }
            if (rotation == 2) {
                setFlag(x, y, 40);
                setFlag(x + 1, y, 128);
                setFlag(x, y - 1, 2);
            }
            if (rotation == 3) {
                setFlag(x, y, 160);
                setFlag(x, y - 1, 2);
                setFlag(x - 1, y, 8);
            }
        }
        // Projectile bits repeat the movement pattern shifted left by 9: 128 becomes 65536, 8
        // becomes 4096, and the type 2 value 130 becomes 66560.
        if (blocksProjectile) {
            if (type == 0) {
                if (rotation == 0) {
                    setFlag(x, y, 65536);
                    setFlag(x - 1, y, 4096);
                }
                if (rotation == 1) {
                    setFlag(x, y, 1024);
                    setFlag(x, y + 1, 16384);
                }
                if (rotation == 2) {
                    setFlag(x, y, 4096);
                    setFlag(x + 1, y, 65536);
                }
                if (rotation == 3) {
                    setFlag(x, y, 16384);
                    setFlag(x, y - 1, 1024);
                }
            }
            if (type == 1 || type == 3) {
                if (rotation == 0) {
                    setFlag(x, y, 512);
                    setFlag(x - 1, y + 1, 8192);
                }
                if (rotation == 1) {
                    setFlag(x, y, 2048);
                    setFlag(x + 1, y + 1, 32768);
                }
                if (rotation == 2) {
                    setFlag(x, y, 8192);
                    setFlag(x + 1, y - 1, 512);
                }
                if (rotation == 3) {
                    setFlag(x, y, 32768);
                    setFlag(x - 1, y - 1, 2048);
                }
            }
            if (type == 2) {
                if (rotation == 0) {
                    setFlag(x, y, 66560);
                    setFlag(x - 1, y, 4096);
                    setFlag(x, y + 1, 16384);
                }
                if (rotation == 1) {
                    setFlag(x, y, 5120);
                    setFlag(x, y + 1, 16384);
                    setFlag(x + 1, y, 65536);
                }
                if (rotation == 2) {
                    setFlag(x, y, 20480);
                    setFlag(x + 1, y, 65536);
                    setFlag(x, y - 1, 1024);
                }
                if (rotation == 3) {
                    setFlag(x, y, 81920);
                    setFlag(x, y - 1, 1024);
                    setFlag(x - 1, y, 4096);
                }
            }
        }
    }

    @Override
    public TlsCredentials getClientCredentials(CertificateRequest request) {
        // Returning null supplies no client certificate.
        return null;
    }

    /**
     * A value stored for the id wins. Otherwise the default comes from the variable's type, and an
     * integer type reads as 0.
     */
    public int getInt(int id) {
        NodeList list = (NodeList) this.data;
        HashMap values = (HashMap) list.values;
        if (values != null) {
            // The int id is boxed to an Integer to serve as the map key.
            VarValue value = (VarValue) values.get(id);
            if (value != null) {
                return (Integer) value.value;
            }
        }
        ValueType type = ((VarTypeRegistry) list.registry).getVarType(id).archive;
        Object defaultValue = null;
        if (type != null) {
            if (type == ValueType.INTEGER) {
                defaultValue = 0;
            } else if (type == ValueType.LONG) {
                defaultValue = -1L;
            } else if (type == ValueType.STRING) {
                defaultValue = "";
            }
        }
        return (Integer) defaultValue;
    }

    public void parseJson(String s) throws UnsupportedEncodingException {
        try {
            // Only the first character decides: { gives a JsonMap, [ gives a JsonList stored under
            // the key arrayValues in a new map, and anything else is rejected. Leading whitespace
            // is not skipped, and an empty string throws StringIndexOutOfBoundsException from
            // charAt.
            if (s.charAt(0) == '{') {
                this.data = new JsonMap(s);
                return;
            }
            if (s.charAt(0) != '[') {
                throw new UnsupportedEncodingException("Invalid JSON passed to the JSON content builder.");
            }
            JsonList array = new JsonList(new JsonReader(s));
            JsonMap wrapper = new JsonMap();
            this.data = wrapper;
            wrapper.put("arrayValues", array);
            return;
        } catch (JsonParseException ex) {
            // Parse errors are rethrown as UnsupportedEncodingException with the same message, so
            // callers handle one exception type.
            throw new UnsupportedEncodingException(ex.getMessage());
        }
    }

    public void setFlag(int x, int y, int flag) {
        int[] column = ((int[][]) this.data)[x];
        // Adds bits without disturbing others already set. removeFlag removes only the given bits.
        column[y] = flag | column[y];
    }

    public void removeFlag(int x, int y, int flag) {
        int[] column = ((int[][]) this.data)[x];
        // Example: bits 0x8A with flag 0x08 leave 0x82.
        column[y] = ~flag & column[y];
    }

    public void sortList(Comparator comparator, boolean ascending) {
        ArrayList list = (ArrayList) this.data;
        // Collections.sort is stable, so equal elements keep their order. Descending order
        // reverses the comparator, which keeps ties in their original order as well.
        if (ascending) {
            Collections.sort(list, comparator);
            return;
        }
        Collections.sort(list, Collections.reverseOrder(comparator));
    }

    @Override
    public void notifyServerCertificate(Certificate certificate) throws IOException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            LinkedList list = new LinkedList<>();
            // Each BouncyCastle certificate is re-encoded and parsed by the JCA X.509 factory, so
            // the platform trust manager can check the chain.
            org.bouncycastle.asn1.x509.Certificate[] certificateList = certificate.getCertificateList();
            for (int i = 0; i < certificateList.length; i++) {
                ASN1Object object = certificateList[i];
                list.add(factory.generateCertificate(new ByteArrayInputStream(object.getEncoded())));
            }
            X509Certificate[] chain = (X509Certificate[]) list.toArray(new X509Certificate[0]);
            if (chain.length == 0) {
                throw new CertificateException("Empty server certificate chain");
            }
            // The auth type follows the leaf certificate's key: EC keys are checked as
            // ECDHE_ECDSA, all others as ECDHE_RSA.
            String keyAlgorithm = chain[0].getPublicKey().getAlgorithm();
            String authType = "EC".equals(keyAlgorithm) ? "ECDHE_ECDSA" : "ECDHE_RSA";
            // checkServerTrusted throws on a chain it does not accept, so peerCertificates is set
            // only for a chain that passed.
            defaultTrustManager().checkServerTrusted(chain, authType);
            ((ExtensionTlsClient) this.data).socket.peerCertificates = (java.security.cert.Certificate[]) chain;
            return;
        } catch (GeneralSecurityException ex) {
            throw new IOException(ex);
        }
    }

    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's default trust store. A new factory
        // is built on each call.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    static {
        // Static instances that wrap font name strings, followed by four comparators built from a
        // flag and a mode number.
        fontP11Full = new SessionData((Object) "p11_full");
        fontP12Full = new SessionData((Object) "p12_full");
        fontB12Full = new SessionData((Object) "b12_full");
        fontVerdana11 = new SessionData((Object) "verdana_11pt_regular");
        fontVerdana13 = new SessionData((Object) "verdana_13pt_regular");
        fontVerdana15 = new SessionData((Object) "verdana_15pt_regular");
        modeDefault = new SortComparator(false, 0);
        modeLast = new SortComparator(true, 3);
        modeFirst = new SortComparator(true, 1);
        modeSecond = new SortComparator(true, 2);
    }
}
