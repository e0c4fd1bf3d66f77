// Stand-in for androidx fragment's FragmentManager: its debug-logging switch, its host and parent,
// and the dispatcher of its fragment lifecycle callbacks.
package androidx.fragment.app;

import android.util.Log;

import app.compat.bridge.TaggedHolder;

public class FragmentManager {

   public FragmentHostCallback mHost;
   /** The fragment whose child fragments this manages; null for an activity's manager. */
   public Fragment mParent;
   public final TaggedHolder mLifecycleCallbacksDispatcher = new TaggedHolder(this);

   /** Logging at the given android.util.Log level is on where the "FragmentManager" tag allows it. */
   public static boolean isLoggingEnabled(int level) {
      return Log.isLoggable("FragmentManager", level);
   }
}
