// Stand-in for androidx core's FontRequestWorker.TypefaceResult (carried beside TaggedHolder as
// FetchResult): a font request's outcome, code 0 with the typeface, or the failure code.
package app.compat.bridge;

import android.graphics.Typeface;

public class FetchResult {

   public final int resultCode;
   public final Typeface typeface;

   public FetchResult(int resultCode, Typeface typeface) {
      this.resultCode = resultCode;
      this.typeface = typeface;
   }
}
