// Stand-in for androidx's RecyclerView: only the view itself, for the styleable-attribute call on it.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {

   public RecyclerView(Context context) {
      super(context);
   }
}
