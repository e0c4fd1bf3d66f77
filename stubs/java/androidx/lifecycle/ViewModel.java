// Stand-in for androidx lifecycle's ViewModel: state that outlives its owner's recreation, cleared
// when the store drops it.
package androidx.lifecycle;

public abstract class ViewModel {

   public final void clear() {
      onCleared();
   }

   /** Releases what the model holds; nothing by default. */
   protected void onCleared() {
   }
}
