// Stand-in for RecyclerView's ItemAnimator.ItemHolderInfo (package viewsupport): the layout info
// kept for an item before or after a layout; its holders only store and hand it back.
package viewsupport;

public class HolderInfo {
}
