// Stand-in for RecyclerView's ViewBoundsCheck.Callback (package recycler): the bounds of a layout
// and its children along one axis, kind 0 horizontal and 1 vertical.
package recycler;

import android.view.View;
import android.view.ViewGroup;

public class BoundsCallback {

   public final int kind;
   public final Children layoutManager;

   public BoundsCallback(int kind, ViewGroup parent) {
      this.kind = kind;
      this.layoutManager = new Children(parent);
   }

   /** The laid-out children of the parent, by index. */
   public static class Children {
      public final ViewGroup parent;

      public Children(ViewGroup parent) {
         this.parent = parent;
      }

      public View childAt(int index) {
         return parent.getChildAt(index);
      }
   }

   public int parentStart() {
      ViewGroup parent = layoutManager.parent;
      return kind == 0 ? parent.getPaddingLeft() : parent.getPaddingTop();
   }

   public int parentEnd() {
      ViewGroup parent = layoutManager.parent;
      return kind == 0 ? parent.getWidth() - parent.getPaddingRight() : parent.getHeight() - parent.getPaddingBottom();
   }

   public int childStart(View child) {
      return kind == 0 ? child.getLeft() : child.getTop();
   }

   public int childEnd(View child) {
      return kind == 0 ? child.getRight() : child.getBottom();
   }
}
