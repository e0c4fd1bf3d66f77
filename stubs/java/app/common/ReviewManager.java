// Stand-in for Play core's review manager (package app.common): starts review flows through its service.
package app.common;

import android.app.Activity;

import app.render.Call;
import app.review.ReviewService;

import listeners.TaskQueue;

public class ReviewManager {

   public final ReviewService service;

   public ReviewManager(ReviewService service) {
      this.service = service;
   }

   /**
    * The review dialog belongs to the Play Store, which is not here: no activity is started and
    * the returned task is already complete.
    */
   public Call launchReviewFlow(Activity activity, Object ticket) {
      Call task = new Call();
      synchronized (task.call) {
         task.checkNotComplete();
         task.complete = true;
      }
      ((TaskQueue) task.finder).flush(task);
      return task;
   }
}
