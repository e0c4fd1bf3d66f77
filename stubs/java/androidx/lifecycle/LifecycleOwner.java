// Stand-in for androidx lifecycle's LifecycleOwner: an object with a lifecycle, such as an activity
// or fragment; the loader manager keeps it to name its owner.
package androidx.lifecycle;

public interface LifecycleOwner {
}
