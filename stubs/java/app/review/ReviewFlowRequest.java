// Stand-in for Play core's review-flow request (package app.review), run on the service connection's thread.
package app.review;

import tasks.TaskSource;

public class ReviewFlowRequest implements Runnable {

   public final ReviewService service;
   public final TaskSource source;
   public final TaskSource resultSource;

   public ReviewFlowRequest(ReviewService service, TaskSource source, TaskSource resultSource) {
      this.service = service;
      this.source = source;
      this.resultSource = resultSource;
   }

   /** The Play Store that would answer the request is not here, so the request fails. */
   @Override
   public void run() {
      resultSource.trySetError(new ReviewFailure("Play Store app is either not installed or not the official version"));
   }
}
