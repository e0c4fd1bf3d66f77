// Stand-in for androidx core's OnApplyWindowInsetsListener (package viewsupport): told the window
// insets a view receives, and returns the insets left for its children.
package viewsupport;

import android.view.View;

public interface InsetsListener {

   InsetsWrapper applyWindowInsets(View view, InsetsWrapper insets);
}
