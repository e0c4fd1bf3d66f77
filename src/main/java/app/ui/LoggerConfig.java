package app.ui;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The launch config (values by key: "1" to "28", "codebase"), or, built from an activity, the
 * helper that keeps the activity and its context.
 */
public final class LoggerConfig {

    /** A HashMap: callers cast it. Null on an activity's helper. */
    public Map<String, String> values;

    public Context context;
    public Activity activity;

    /** An empty config sized for the given number of keys. */
    public LoggerConfig(int capacity) {
        this.values = new HashMap<String, String>(capacity);
    }

    public LoggerConfig(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}
