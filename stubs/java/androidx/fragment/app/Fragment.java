// Stand-in for androidx fragment's Fragment: the manager it was added to.
package androidx.fragment.app;

public class Fragment {

   public FragmentManager mFragmentManager;

   public final FragmentManager getParentFragmentManager() {
      if (mFragmentManager == null) {
         throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
      }
      return mFragmentManager;
   }
}
