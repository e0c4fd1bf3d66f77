package app.base;

import android.app.Activity;
import android.os.Bundle;

import app.support.StateRegistry;

import java.util.ArrayList;

/**
 * The activity base: keeps a saved-state registry that is restored at the start of onCreate and
 * saved with the instance state, and runs the hooks added before onCreate once the activity has
 * its context.
 */
public class BaseActivity extends Activity {

    /** Owner of the saved-state registry. */
    public static final class StateOwner {
        public final StateRegistry registry = new StateRegistry();
    }

    public final StateOwner j = new StateOwner();

    /** Hooks waiting for onCreate, in the order they were added. */
    public final ArrayList<ActivityHook> hooks = new ArrayList<ActivityHook>();

    /** Adds a hook; the constructor adds them, so they are in place before onCreate. */
    public final void h(ActivityHook hook) {
        hooks.add(hook);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored first, so the hooks can take their state back.
        j.registry.performRestore(savedInstanceState);
        for (ActivityHook hook : hooks) {
            hook.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        j.registry.performSave(outState);
    }
}
