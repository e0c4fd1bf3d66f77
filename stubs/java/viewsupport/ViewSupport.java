// Stand-in for androidx core's ViewCompat animate call (package viewsupport): hands on to the
// platform's property animator of the view.
package viewsupport;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class ViewSupport {

   public static ViewPropertyAnimator animate(View view) {
      return view.animate();
   }
}
