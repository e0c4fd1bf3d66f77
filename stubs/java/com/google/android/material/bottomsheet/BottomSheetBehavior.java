// Stand-in for the material library's BottomSheetBehavior: the window insets a bottom sheet takes
// into its padding and margins, and the peek height they raise.
package com.google.android.material.bottomsheet;

import android.view.View;

public class BottomSheetBehavior<V extends View> {

   public boolean paddingBottomSystemWindowInsets;
   public boolean paddingLeftSystemWindowInsets;
   public boolean paddingRightSystemWindowInsets;
   public boolean marginLeftSystemWindowInsets;
   public boolean marginRightSystemWindowInsets;
   public boolean marginTopSystemWindowInsets;
   public int insetTop;
   public int insetBottom;
   public int gestureInsetBottom;
   /** The peek height asked for, and the one in force once the bottom insets are added. */
   public int peekHeight;
   public int effectivePeekHeight;

   /** The sheet peeks above the larger of the bottom window inset and the gesture inset. */
   public void updatePeekHeight() {
      effectivePeekHeight = peekHeight + Math.max(insetBottom, gestureInsetBottom);
   }
}
