// Stand-in for androidx lifecycle's ViewModelStoreOwner: an owner that keeps its view models.
package androidx.lifecycle;

public interface ViewModelStoreOwner {

   ViewModelStore getViewModelStore();
}
