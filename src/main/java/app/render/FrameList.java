package app.render;

/**
 * The session's ranked name list (entries with world and rank); emptied on logout.
 */
public final class FrameList extends NodeTable {

   public FrameList(int capacity) {
      super(capacity);
   }

   @Override
   public final SortableNode newNode() {
      return new RankedItem();
   }

   @Override
   public final SortableNode[] newNodeArray(int n) {
      return new RankedItem[n];
   }
}
