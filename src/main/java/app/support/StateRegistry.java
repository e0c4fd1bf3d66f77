package app.support;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saved-state registry: each provider's bundle is saved under its key inside the activity's
 * instance state, and handed back once after the activity is re-created.
 */
public final class StateRegistry {

    /** Gives the state to keep under its key when the activity saves its instance state. */
    public interface Provider {
        Bundle saveState();
    }

    public static final String KEY = "app.support.StateRegistry";

    public final Map<String, Provider> providers = new LinkedHashMap<String, Provider>();

    /** State restored from the last save; null when the activity starts fresh. */
    public Bundle restored;

    /** The provider's state is saved under key. */
    public void registerProvider(String key, Provider provider) {
        providers.put(key, provider);
    }

    /** Returns the state restored under key once; later calls get null. */
    public Bundle consumeRestoredState(String key) {
        if (restored == null) {
            return null;
        }
        Bundle state = restored.getBundle(key);
        restored.remove(key);
        return state;
    }

    public void performRestore(Bundle savedInstanceState) {
        restored = savedInstanceState == null ? null : savedInstanceState.getBundle(KEY);
    }

    /** Keeps state restored but not consumed yet, and adds each provider's current state. */
    public void performSave(Bundle outState) {
        Bundle components = new Bundle();
        if (restored != null) {
            components.putAll(restored);
        }
        for (Map.Entry<String, Provider> entry : providers.entrySet()) {
            components.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        outState.putBundle(KEY, components);
    }
}
