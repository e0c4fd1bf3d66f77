// Stand-in for RecyclerView's ViewBoundsCheck.BoundFlags (package recycler): tests a child's bounds
// against its parent's. flags holds four 4-bit groups: childStart against parentStart (bits 0-3),
// childStart against parentEnd (4-7), childEnd against parentStart (8-11) and childEnd against
// parentEnd (12-15); in each group 1 accepts greater, 2 equal and 4 less, and an empty group is
// not tested. 24579 (0x6003) thus asks for childStart >= parentStart and childEnd <= parentEnd.
package recycler;

public class BoundsFlags {

   public int flags;
   public int parentStart;
   public int parentEnd;
   public int childStart;
   public int childEnd;

   public boolean matches() {
      return test(0, childStart, parentStart) && test(4, childStart, parentEnd)
            && test(8, childEnd, parentStart) && test(12, childEnd, parentEnd);
   }

   private boolean test(int shift, int child, int parent) {
      int group = flags >> shift & 15;
      if (group == 0) {
         return true;
      }
      int order = child > parent ? 1 : child == parent ? 2 : 4;
      return (group & order) != 0;
   }
}
