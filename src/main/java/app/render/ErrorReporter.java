/*
 * Reports a client error: a throwable only has its stack trace printed, while a message with no
 * throwable is printed to standard output and, when WrappedException.client is set, sent as a
 * query to clienterror.ws relative to the configured codebase URL. Any Exception raised while
 * building or sending the report is caught and ignored, so it does not reach the caller.
 */
package app.render;

import java.io.DataInputStream;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;

public abstract class ErrorReporter implements Comparator {
    public static void reportError(String string, Throwable throwable) {
        // A throwable ends the method here, after its stack trace is printed, so nothing is sent
        // for it.
        if (throwable != null) {
            throwable.printStackTrace();
            return;
        }

        try {
            String errorMessage;
            errorMessage = "";
            if (throwable != null) {
                errorMessage = MidiUtil.summarize(throwable);
            }

            if (string != null) {
                if (throwable != null) {
                    errorMessage += " | ";
                }
                errorMessage += string;
            }

            System.out.println("Error: " + errorMessage);

            // The message goes into the query unescaped. These characters are swapped first
            // because '&' would start a new parameter and '#' would start a fragment; ':' and '@'
            // are replaced as well.
            String sanitized = errorMessage.replace(':', '.')
                    .replace('@', '_')
                    .replace('&', '_')
                    .replace('#', '_');

            if (WrappedException.client != null) {
                // A config without a codebase entry gives new URL a null string, which throws; the
                // outer catch absorbs it and nothing is sent.
                URL codebaseUrl = new URL((String) ((HashMap) WrappedException.client.config.values).get("codebase"));
                String requestPath = "clienterror.ws?cv=" + BoolSettingEntry.activeCount
                        + "&cs=" + WrappedException.clientSpec
                        + "&u=" + SslSessionWrapper.cachedName
                        + "&v1=" + RequestThread.vendor
                        + "&v2=" + RequestThread.version
                        + "&ct=" + GameClient.clientType
                        + "&e=" + sanitized;
                URL errorUrl = new URL(codebaseUrl, requestPath);
                // Opening the stream sends the request. One byte is read and the stream is closed
                // in finally, so the connection is released even when the read fails.
                DataInputStream in = new DataInputStream(errorUrl.openStream());
                try {
                    in.read();
                } finally {
                    in.close();
                }
            }
        } catch (Exception ignored) {
        }
    }


    public static int errorCount;
    // Full height of the last decoded sprite pack (its width is CacheFileNames.maxWidth).
    public static int maxHeight;
}
