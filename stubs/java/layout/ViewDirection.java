// Stand-in for the material library's ViewUtils layout-direction test (carried as
// layout.ViewDirection).
package layout;

import android.view.View;

public class ViewDirection {

   public static boolean isRtl(View view) {
      return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
   }
}
