// Stand-in for androidx collection's container helpers (package collection): the marker of a
// deleted slot in the sparse arrays.
package collection;

public class Sentinels {

   public static final Object DELETED = new Object();
}
