// Stand-in for androidx.activity's edge-to-edge implementation from API 29 (carried as o_2).
package androidx.activity;

import android.view.View;
import android.view.Window;

public class o_2 extends n_2 {

   /**
    * As below API 29, and the system adds no contrast scrim of its own: the status bar stays as
    * transparent as its style says, the navigation bar gets one only where its style has none.
    */
   @Override
   public void a(B_2 statusBarStyle, B_2 navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
      super.a(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark);
      window.setStatusBarContrastEnforced(false);
      window.setNavigationBarContrastEnforced(navigationBarStyle.scrim(navigationBarIsDark) == 0);
   }
}
