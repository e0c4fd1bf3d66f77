// Stand-in for appcompat's ViewPropertyAnimatorListenerAdapter subclasses (package delegate): what
// runs when a delegate's fade ends. Kind 2 ends the action mode view's fade-out: the view is hidden
// and the fade dropped.
package delegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.compat.bridge.TaggedHolder;

public class AnimationEndListener extends AnimatorListenerAdapter {

   public final TaggedHolder holder;
   public final int kind;

   public AnimationEndListener(TaggedHolder holder, int kind) {
      this.holder = holder;
      this.kind = kind;
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      if (kind == 2) {
         DelegateImpl delegate = (DelegateImpl) holder.secondary;
         delegate.actionModeView.setVisibility(View.GONE);
         delegate.fadeAnim.setListener(null);
         delegate.fadeAnim = null;
      }
   }
}
