// Stand-in for androidx core's WindowInsetsCompat (package viewsupport): wraps the platform's
// WindowInsets, whose type masks (1 status bars, 2 navigation bars, 4 caption bar, 32 mandatory
// system gestures) are the ones callers pass.
package viewsupport;

import android.view.WindowInsets;

public class InsetsWrapper {

   public final WindowInsets impl;

   public InsetsWrapper(WindowInsets impl) {
      this.impl = impl;
   }

   public int systemWindowInsetBottom() {
      return impl.getSystemWindowInsetBottom();
   }
}
