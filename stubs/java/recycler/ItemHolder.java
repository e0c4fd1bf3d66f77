// Stand-in for RecyclerView's ViewHolder (package recycler): one list item; the layout records are
// keyed by holder identity.
package recycler;

public class ItemHolder {
}
