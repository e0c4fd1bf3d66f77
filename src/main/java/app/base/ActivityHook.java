package app.base;

import android.content.Context;
import android.os.Bundle;

/**
 * Runs when the activity gets its context, at the start of onCreate: takes back the app-compat
 * state that AppCompatStateProvider saved, so the registry does not carry it into the next save.
 */
public final class ActivityHook {

    public final BaseActivity activity;

    /** The app-compat state restored for this instance, or null on a fresh start. */
    public Bundle restored;

    public ActivityHook(BaseActivity activity) {
        this.activity = activity;
    }

    public void onContextAvailable(Context context) {
        restored = activity.j.registry.consumeRestoredState("androidx:appcompat");
    }
}
