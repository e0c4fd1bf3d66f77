package app.render;

/**
 * The session's plain name list, kept in insertion order; emptied on logout.
 */
public final class FrameIndex extends NodeTable {

   public FrameIndex(int capacity) {
      super(capacity);
   }

   @Override
   public final SortableNode newNode() {
      return new OrderedNode();
   }

   @Override
   public final SortableNode[] newNodeArray(int n) {
      return new OrderedNode[n];
   }
}
