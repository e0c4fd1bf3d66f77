// Stand-in for the material bottom sheet's window insets callback state (package sheet): the
// behaviour the insets go to, and whether the gesture insets count too.
package sheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class InsetsCallbackState {

   public final BottomSheetBehavior<?> behavior;
   public final boolean handleGestureInsets;

   public InsetsCallbackState(BottomSheetBehavior<?> behavior, boolean handleGestureInsets) {
      this.behavior = behavior;
      this.handleGestureInsets = handleGestureInsets;
   }
}
