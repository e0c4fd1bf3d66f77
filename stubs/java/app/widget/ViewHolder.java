// Stand-in for the appcompat widget whose view an animation shows or hides (package app.widget).
package app.widget;

import android.view.View;

public class ViewHolder {

   public final View view;

   public ViewHolder(View view) {
      this.view = view;
   }
}
