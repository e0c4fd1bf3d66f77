// Stand-in for androidx core's ViewPropertyAnimatorCompat (package app.ui): a view's property
// animation, held through a weak reference and handed on to View.animate().
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.lang.ref.WeakReference;

public final class NameRecord {

   public final WeakReference<View> view;

   public NameRecord(View view) {
      this.view = new WeakReference<View>(view);
   }

   public void setDuration(long duration) {
      View v = view.get();
      if (v != null) {
         v.animate().setDuration(duration);
      }
   }

   public void cancel() {
      View v = view.get();
      if (v != null) {
         v.animate().cancel();
      }
   }

   /** A null listener removes the current one. */
   public void setListener(final AnimationCallback listener) {
      View v = view.get();
      if (v == null) {
         return;
      }
      if (listener == null) {
         v.animate().setListener(null);
         return;
      }
      v.animate().setListener(new AnimatorListenerAdapter() {
         @Override
         public void onAnimationStart(Animator animation) {
            listener.onAnimationStart();
         }

         @Override
         public void onAnimationEnd(Animator animation) {
            listener.onAnimationEnd();
         }

         @Override
         public void onAnimationCancel(Animator animation) {
            listener.onAnimationCancel();
         }
      });
   }
}
