// Stand-in for androidx.activity's edge-to-edge implementation (carried as p_2): applies bar styles to a window.
package androidx.activity;

import android.view.View;
import android.view.Window;

public abstract class p_2 {

   public abstract void a(B_2 statusBarStyle, B_2 navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark);
}
