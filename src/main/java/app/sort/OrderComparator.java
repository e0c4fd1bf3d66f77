/*
 * Orders Comparable values through one compare method whose operand order depends on the order
 * field: 0 calls first.compareTo(second), any other value swaps the operands. reversed returns one
 * of the two shared instances rather than building a new comparator.
 */
package app.sort;

import java.util.Comparator;

import app.util.Objects2;

/** Compares {@link Comparable} values in ascending or descending order. */
public final class OrderComparator implements Comparator {

    public static final OrderComparator ASCENDING  = new OrderComparator(0);

    public static final OrderComparator DESCENDING = new OrderComparator(1);

    /** 0 for ascending order, any other value for descending order. */
    public final int order;

    public OrderComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Arguments that are not Comparable throw ClassCastException here.
        Comparable comparable = (Comparable) first;
        Comparable comparable2 = (Comparable) second;
        switch (order) {
            case 0: {
                Objects2.checkNotNull(comparable, "a");
                Objects2.checkNotNull(comparable2, "b");
                return comparable.compareTo(comparable2);
            }
            // Swapping the operands inverts the sign; for 2 and 5, ascending gives a negative
            // result, descending gives 5.compareTo(2), which is positive.
            default: {
                Objects2.checkNotNull(comparable, "a");
                Objects2.checkNotNull(comparable2, "b");
                return comparable2.compareTo(comparable);
            }
        }
    }

    @Override
    public final Comparator reversed() {
        switch (order) {
            case 0: {
                return DESCENDING;
            }
            // Any non-zero order, not just 1, reverses to ASCENDING.
            default: {
                return ASCENDING;
            }
        }
    }
}
