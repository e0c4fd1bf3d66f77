package app.support;

import android.app.Activity;
import android.os.Bundle;

/**
 * Saves the app-compat state of an activity under "androidx:appcompat". This activity has no
 * app-compat delegate (no action bar, no per-activity night mode), so its state is an empty bundle
 * that keeps the key in the saved state for ActivityHook to take back.
 */
public final class AppCompatStateProvider implements StateRegistry.Provider {

    public final Activity activity;

    public AppCompatStateProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Bundle saveState() {
        return new Bundle();
    }
}
