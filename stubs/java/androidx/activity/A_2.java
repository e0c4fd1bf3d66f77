// Stand-in for androidx.activity's system-bar style defaults (carried as A_2): the dark-mode detector.
package androidx.activity;

import android.content.res.Configuration;
import android.content.res.Resources;

import kotlin.jvm.functions.Function1;

public final class A_2 {

   /** Tells from the resources' configuration whether the night (dark) theme is on. */
   public static final Function1 a = new Function1<Resources, Boolean>() {
      public Boolean invoke(Resources resources) {
         int night = resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
         return Boolean.valueOf(night == Configuration.UI_MODE_NIGHT_YES);
      }
   };
}
