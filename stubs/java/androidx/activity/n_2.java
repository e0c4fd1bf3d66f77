// Stand-in for androidx.activity's edge-to-edge implementation below API 29 (carried as n_2).
package androidx.activity;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class n_2 extends p_2 {

   /**
    * Lays the content out behind both bars, gives each bar its scrim, and asks for dark bar icons
    * where a bar is light (status icons from API 23, navigation icons from API 26).
    */
   @Override
   public void a(B_2 statusBarStyle, B_2 navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(statusBarStyle.scrim(statusBarIsDark));
      window.setNavigationBarColor(navigationBarStyle.scrim(navigationBarIsDark));
      int flags = view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
      if (Build.VERSION.SDK_INT >= 23) {
         flags = statusBarIsDark ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      }
      if (Build.VERSION.SDK_INT >= 26) {
         flags = navigationBarIsDark ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
      }
      view.setSystemUiVisibility(flags);
   }
}
