// Stand-in for androidx fragment's FragmentHostCallback: the host of a fragment manager, with its
// context.
package androidx.fragment.app;

import android.content.Context;

public class FragmentHostCallback {

   public final Context mContext;

   public FragmentHostCallback(Context context) {
      this.mContext = context;
   }
}
