/*
 * Runs a SecureConnection to completion and turns the outcome into an HttpResponse. It polls
 * connect() every 10 ms until connect() returns false, then reads the response. An IOException, a
 * request that is not connected or a response code of -1 yields an empty HttpResponse instead of
 * an exception. setStatus records a ping state in GameClient.
 */
package app.render;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

public final class FetchTask implements Callable {

    public final SecureConnection request;

    public FetchTask(SecureConnection c) {
        this.request = c;
    }

    @Override
    public Object call() {
        var c = request;
        try {
            // The loop repeats while connect() returns true, sleeping 10 ms between calls.
            while (c.connect()) {
                TimedTask.sleepAccurately(10L);
            }
        } catch (IOException e) {
            e.getMessage();
            return new HttpResponse();
        }

        var con = c.connection;
        try {
            if (!c.connected || con.getResponseCode() == -1) {
                if (c.connected) {
                    con.disconnect();
                }
                return new HttpResponse();
            }
        } catch (IOException e) {
            con.disconnect();
            e.getMessage();
            return new HttpResponse();
        }

        try {
            return new HttpResponse(con);

        } catch (IOException ex) {
            ex.getMessage();
            return new HttpResponse();
        } finally {
            // The connection is closed once HttpResponse's constructor returns or throws.
            con.disconnect();
        }
    }

    public static boolean loaded = false;

    public static void setStatus(int state) {
        if (state != GameClient.pingState) {
            GameClient.pingState = state;
        }

    }

    public static DownloadChunk client;
}
