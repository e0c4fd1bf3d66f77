// Stand-in for Play core's review exception (package app.review): why a review request failed.
package app.review;

public class ReviewFailure extends Exception {

   public ReviewFailure(String message) {
      super(message);
   }
}
