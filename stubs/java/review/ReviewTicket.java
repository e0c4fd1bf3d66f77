// Stand-in for Play core's ReviewInfo (package review): what the review service hands back to
// launch a review flow with.
package review;

public abstract class ReviewTicket {
}
