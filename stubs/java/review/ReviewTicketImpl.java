// Stand-in for Play core's ReviewInfo implementation (package review): the review flow's
// confirmation intent; a no-op ticket launches nothing.
package review;

import android.app.PendingIntent;

public class ReviewTicketImpl extends ReviewTicket {

   public final PendingIntent pendingIntent;
   public final boolean noOp;

   public ReviewTicketImpl(PendingIntent pendingIntent, boolean noOp) {
      this.pendingIntent = pendingIntent;
      this.noOp = noOp;
   }
}
