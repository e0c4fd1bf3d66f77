// Stand-in for Play core's in-app review service client (package app.review). The Play Store is a
// host that is not here: the service reports it is not installed, so it has no connection.
package app.review;

import android.content.Context;

import app.playcore.PlayLogger;
import app.playcore.ServiceConnector;

public class ReviewService {

   public static final PlayLogger logger = new PlayLogger("ReviewService");

   public final String packageName;

   /** Connection to the Play Store's review service; null, as the Play Store is not installed here. */
   public final ServiceConnector connection;

   public ReviewService(Context context) {
      this.packageName = context.getPackageName();
      this.connection = null;
   }
}
