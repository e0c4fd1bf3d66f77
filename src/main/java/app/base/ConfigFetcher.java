package app.base;

import app.ui.LoggerConfig;
import app.ui2.AppConfig;

import com.dralerex.mobile.DralerexActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches the launch config on its own thread (one "key=value" a line from the config host) and
 * hands it to the activity. When nothing answers, it hands over the activity's fallback config at
 * once, so the activity's wait ends without running out its 30 s.
 */
public final class ConfigFetcher implements Runnable {

    public final DralerexActivity activity;

    /** Which config this fetches; 1 is the launch config. */
    public final int kind;

    /** Filled with the fetched values. */
    public final LoggerConfig config;

    public ConfigFetcher(DralerexActivity activity, int kind, LoggerConfig config) {
        this.activity = activity;
        this.kind = kind;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            // read now: the property may be set after AppConfig has loaded
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + System.getProperty("dralerex.host", AppConfig.host) + "/config").openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            Map<String, String> values = config.values;
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    int split = line.indexOf('=');
                    if (split > 0) {
                        values.put(line.substring(0, split), line.substring(split + 1));
                    }
                }
            } finally {
                in.close();
            }
            activity.config = config;
        } catch (IOException e) {
            activity.config = DralerexActivity.defaultConfig();
        }
    }
}
