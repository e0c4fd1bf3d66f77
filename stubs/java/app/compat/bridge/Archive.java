// Stand-in for androidx core's font request failure runnable (carried beside TaggedHolder as
// Archive): tells the request's callback the failure code.
package app.compat.bridge;

import android.provider.FontsContract;

public class Archive implements Runnable {

   public final int reason;
   public final int kind;
   public final FontsContract.FontRequestCallback callback;

   public Archive(int reason, int kind, FontsContract.FontRequestCallback callback) {
      this.reason = reason;
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public void run() {
      callback.onTypefaceRequestFailed(reason);
   }
}
