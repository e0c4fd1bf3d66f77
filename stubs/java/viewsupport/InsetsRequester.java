// Stand-in for androidx core's ViewCompat insets call (package viewsupport).
package viewsupport;

import android.view.View;

public class InsetsRequester {

   /** Asks for a new dispatch of the window insets to the view. */
   public static void requestApplyInsets(View view) {
      view.requestApplyInsets();
   }
}
