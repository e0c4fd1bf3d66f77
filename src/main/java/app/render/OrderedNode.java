/*
 * Orders nodes by ascending order value, subtracting one from the other: 3 against 5 gives -2.
 */
package app.render;

public final class OrderedNode extends SortableNode {

    public int order;

    @Override
    public final int compareKeys(SortableNode other) {
        OrderedNode o = (OrderedNode) other;
        return order - o.order;
    }

    @Override
    public final int compareTo(Object other) {
        OrderedNode o = (OrderedNode) other;
        return order - o.order;
    }
}
