/*
 * Sends one HTTPS request built from a method and a header set, with an optional shared custom SSL
 * socket factory. connect configures the connection and writes any body only on its first call;
 * every call then connects and returns true only when the response code is -1. cacheFile resolves
 * a name under ArchiveSettings.directory, opens the file for reading and writing once to prove
 * both work, and caches the File by name.
 */
package app.render;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import app.body.BodyContent;

public final class SecureConnection {
    public static Iterator pendingRequests;
    public boolean connected;
    public final int timeoutMs;
    public final HttpMethod request;
    public Client2 body;
    public final Protocol headers;
    public final HttpsURLConnection connection;

    /**
     * Requires ArchiveSettings.enabled. Only files that pass the open check are cached, so a
     * failed name is checked again on the next call.
     */
    public static File cacheFile(String name) {
        if (!ArchiveSettings.enabled) {
            throw new RuntimeException("");
        } else {
            Hashtable cache = ArchiveSettings.fileCache;
            File file = (File)cache.get(name);
            if (file != null) {
                return file;
            } else {
                // Opening in "rw" mode creates the file if it is absent, but a missing parent
                // directory is reported as failure.
                file = new File(ArchiveSettings.directory, name);
                RandomAccessFile access = null;

                try {
                    File parent = new File(file.getParent());
                    if (!parent.exists()) {
                        throw new RuntimeException("");
                    } else {
                        // Touch the file to verify it can be read and written
                        access = new RandomAccessFile(file, "rw");
                        int value = access.read();
                        access.seek(0L);
                        access.write(value);
                        access.seek(0L);
                        access.close();
                        cache.put(name, file);
                        return file;
                    }
                } catch (Exception e) {
                    if (access != null) {
                        try {
                            access.close();
                        } catch (Exception ignored) {
                        }
                    }

                    // Every failure is rethrown without its cause, after the file is closed.
                    throw new RuntimeException();
                }
            }
        }
    }

    public SecureConnection(URL url, HttpMethod method, Protocol headers, boolean useDefaultFactory) throws IOException {
        this.connected = false;
        // Five minutes, applied only as the connect timeout.
        this.timeoutMs = 300000;
        // The URL must use https, or the cast fails with ClassCastException.
        this.connection = (HttpsURLConnection)url.openConnection();
        if (!useDefaultFactory) {
            // The custom factory is built once and then shared by all later connections.
            if (SecureSocketFactory.instance == null) {
                SecureSocketFactory factory = new SecureSocketFactory();
                factory.random = new SecureRandom();
                SecureSocketFactory.instance = factory;
            }

            this.connection.setSSLSocketFactory(SecureSocketFactory.instance);
        }

        this.request = method;
        this.headers = headers;
    }

    /**
     * The request method must be set before the connection opens, which is why setup happens only
     * on the first call.
     */
    public final boolean connect() throws IOException {
        boolean alreadyConnected = this.connected;
        boolean result = false;
        HttpsURLConnection conn = this.connection;
        if (!alreadyConnected) {
            HttpMethod method = this.request;
            conn.setRequestMethod(method.name);
            Set entries = ((HashMap)this.headers.headerMap).entrySet();
            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                conn.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
            }

            conn.setConnectTimeout(this.timeoutMs);
            // Redirects are not followed, so a 3xx response comes back to the caller.
            conn.setInstanceFollowRedirects(false);
            if (method.hasBody && this.body != null) {
                conn.setDoOutput(true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    BodyContent content = (BodyContent)this.body.payload;
                    // The payload is sent as UTF-8 text of its toString; a null payload sends an
                    // empty body.
                    stream.write(content == null ? new byte[0] : content.toString().getBytes("UTF-8"));
                    // Write errors are thrown to the caller.
                    stream.writeTo(conn.getOutputStream());
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            this.connected = true;
        }

        conn.connect();
        // HttpURLConnection reports -1 when no status code can be read from the response.
        if (conn.getResponseCode() == -1) {
            result = true;
        }

        return result;
    }
}
