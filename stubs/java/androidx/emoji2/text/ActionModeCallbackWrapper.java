// Stand-in for appcompat's SupportActionModeWrapper.CallbackWrapper (carried as
// androidx.emoji2.text.ActionModeCallbackWrapper): hands a support action mode's events to a
// platform ActionMode.Callback.
package androidx.emoji2.text;

import android.content.Context;
import android.view.ActionMode;

import actionmode.ModeBase;
import collection.IndexedMap;

public class ActionModeCallbackWrapper {

   public final ActionMode.Callback wrappedCallback;
   public final Context context;
   /** The platform menu handed out for each support menu. */
   public final IndexedMap menus = new IndexedMap(0);

   public ActionModeCallbackWrapper(Context context, ActionMode.Callback callback) {
      this.context = context;
      this.wrappedCallback = callback;
   }

   /** A support action mode is a platform ActionMode here, so it stands for itself. */
   public ActionMode getActionModeWrapper(ModeBase mode) {
      return mode;
   }
}
