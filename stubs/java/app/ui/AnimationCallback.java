// Stand-in for androidx core's ViewPropertyAnimatorListener (package app.ui): told about a view animation.
package app.ui;

public interface AnimationCallback {

   void onAnimationStart();

   void onAnimationEnd();

   void onAnimationCancel();
}
