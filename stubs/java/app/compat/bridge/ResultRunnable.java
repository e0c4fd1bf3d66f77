// Stand-in for androidx core's font request success runnable (carried beside TaggedHolder as
// ResultRunnable): hands the fetched typeface to the request's callback.
package app.compat.bridge;

import android.graphics.Typeface;
import android.provider.FontsContract;

public class ResultRunnable implements Runnable {

   public final FontsContract.FontRequestCallback callback;
   public final int kind;
   public final Typeface typeface;

   public ResultRunnable(FontsContract.FontRequestCallback callback, int kind, Typeface typeface) {
      this.callback = callback;
      this.kind = kind;
      this.typeface = typeface;
   }

   @Override
   public void run() {
      callback.onTypefaceRetrieved(typeface);
   }
}
