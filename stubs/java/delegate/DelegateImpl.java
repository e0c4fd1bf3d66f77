// Stand-in for appcompat's AppCompatDelegateImpl (package delegate): the window decor of an
// activity and the action mode shown in it.
package delegate;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.PopupWindow;

import actionmode.ModeBase;

public class DelegateImpl {

   public final Window window;
   public View subDecor;
   public ModeBase actionMode;
   public View actionModeView;
   public PopupWindow actionModePopup;
   public Runnable showActionModePopup;
   /** The running fade of the action mode view, or null. */
   public ViewPropertyAnimator fadeAnim;
   /** Whether back goes to this delegate, as it does while an action mode is shown. */
   public boolean backCallbackEnabled;

   public DelegateImpl(Window window) {
      this.window = window;
   }

   public void refreshBackCallback() {
      backCallbackEnabled = actionMode != null;
   }
}
