// Stand-in for androidx core's ViewPropertyAnimatorListenerAdapter (package app.listener): a view
// animation listener that ignores every event; subclasses take the ones they need.
package app.listener;

import app.ui.AnimationCallback;

public class AnimatorAdapter implements AnimationCallback {

   @Override
   public void onAnimationStart() {
   }

   @Override
   public void onAnimationEnd() {
   }

   @Override
   public void onAnimationCancel() {
   }
}
