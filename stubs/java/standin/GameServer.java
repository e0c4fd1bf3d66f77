package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the game's server, which this project does not rebuild. It lets the client's code
 * run on this machine: it serves the launch config and the world list over HTTP, accepts the
 * update-server connection and answers each group request with the file of that group from a
 * folder (an empty folder gets TestCache's cache first), and refuses every login. It computes
 * nothing of the game.
 *
 * Folder layout: ARCHIVE/GROUP.dat holds a group as the cache keeps it (the container: compression
 * byte, length int, for compressed data the uncompressed length int, then the data); 255/A.dat is
 * archive A's index and 255/255.dat the master index. A group without a file gets no answer.
 *
 * Game port: the first byte is the connection's kind. 15 (update server) is followed by the
 * revision int and answered with status 0; then every message is 4 bytes, a request being urgency
 * (0 or 1), archive byte, group short. A response is archive byte, group short, then the
 * container, sent in blocks of 512 bytes each after the first starting with 0xFF. 16 (login) is
 * answered with the refusal code once the login block has arrived.
 *
 * World list (CacheFiles.loadWorldList): an int length, then a short count and per world its id
 * short, flags int, host and activity strings (0-terminated), location byte and players short.
 */
public final class GameServer {

    /** Sent for every login: "invalid username or password" to the client's login code. */
    public static final int LOGIN_REFUSED = 3;

    public final File folder;
    public final ServerSocket gameSocket;
    public final HttpServer http;

    public GameServer(File folder) throws IOException {
        this.folder = folder;
        String[] files = folder.list();
        if (files == null || files.length == 0) {
            TestCache.write(folder);
        }
        InetAddress local = InetAddress.getLoopbackAddress();
        this.gameSocket = new ServerSocket(0, 50, local);
        this.http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        this.http.createContext("/config", exchange -> {
            byte[] body = config().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        this.http.createContext("/worldlist", exchange -> {
            byte[] body = worldList();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        this.http.start();
        Thread acceptor = new Thread(this::accept, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** What the client's config fetch asks for: "host:port" of the config server. */
    public String configHost() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** The launch config, one key=value a line, every address pointing at this machine. */
    public String config() {
        String site = "http://" + configHost() + "/";
        return "3=false\n5=0\n6=0\n7=0\n9=127.0.0.1\n10=5\n12=1\n14=" + gameSocket.getLocalPort()
                + "\n15=1\n17=" + site + "worldlist\n21=0\n22=127.0.0.1\ncodebase=" + site + "\n";
    }

    /**
     * The worlds it stands in for, both itself on this machine's address: world 1 free, world 2
     * members (flag bit 0). No one plays on them, as every login is refused.
     */
    public byte[] worldList() throws IOException {
        byte[] host = gameSocket.getInetAddress().getHostAddress().getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(list);
        out.writeShort(2);
        for (int world = 1; world <= 2; world++) {
            out.writeShort(world);
            out.writeInt(world - 1);
            out.write(host);
            out.write(0);
            // no activity, location 0, no players
            out.write('-');
            out.write(0);
            out.write(0);
            out.writeShort(0);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new DataOutputStream(body).writeInt(list.size());
        list.writeTo(body);
        return body.toByteArray();
    }

    public void stop() throws IOException {
        http.stop(0);
        gameSocket.close();
    }

    private void accept() {
        while (!gameSocket.isClosed()) {
            try {
                Socket socket = gameSocket.accept();
                Thread session = new Thread(() -> serve(socket), "stand-in session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            int kind = in.read();
            if (kind == 15) {
                in.readInt();
                out.write(0);
                out.flush();
                byte[] message = new byte[4];
                while (true) {
                    in.readFully(message);
                    if (message[0] == 0 || message[0] == 1) {
                        sendGroup(out, message[1] & 0xFF, ((message[2] & 0xFF) << 8) | (message[3] & 0xFF));
                    }
                }
            } else if (kind == 16) {
                waitForBlock(in);
                out.write(LOGIN_REFUSED);
                out.flush();
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    // The login block is the client's own; it is read as far as it comes, not decoded.
    private static void waitForBlock(InputStream in) throws IOException {
        long end = System.currentTimeMillis() + 2000;
        do {
            if (in.available() > 0) {
                in.skip(in.available());
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private void sendGroup(OutputStream out, int archive, int group) throws IOException {
        File file = new File(new File(folder, Integer.toString(archive)), group + ".dat");
        if (!file.isFile()) {
            return;
        }
        byte[] container = Files.readAllBytes(file.toPath());
        byte[] response = new byte[3 + container.length];
        response[0] = (byte) archive;
        response[1] = (byte) (group >> 8);
        response[2] = (byte) group;
        System.arraycopy(container, 0, response, 3, container.length);
        for (int offset = 0; offset < response.length; ) {
            if (offset > 0) {
                out.write(0xFF);
            }
            int n = Math.min(offset == 0 ? 512 : 511, response.length - offset);
            out.write(response, offset, n);
            offset += n;
        }
        out.flush();
    }
}
