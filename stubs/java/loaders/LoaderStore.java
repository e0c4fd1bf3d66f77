// Stand-in for androidx loader's LoaderManagerImpl.LoaderViewModel (package loaders): the view model
// that keeps an owner's loaders by id.
package loaders;

import androidx.lifecycle.ViewModel;

public class LoaderStore extends ViewModel {

   public final Loaders loaders = new Loaders();

   /** Loaders by id, in id order: count entries of keys and values. */
   public static class Loaders {
      public int count;
      public int[] keys = new int[0];
      public Object[] values = new Object[0];
   }

   @Override
   protected void onCleared() {
      loaders.count = 0;
      loaders.keys = new int[0];
      loaders.values = new Object[0];
   }
}
