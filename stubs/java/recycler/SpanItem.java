// Stand-in for StaggeredGridLayoutManager's full-span item (package recycler): the adapter position
// of an item that spans every column; it moves as items are inserted or removed before it.
package recycler;

public class SpanItem {

   public int position;
}
