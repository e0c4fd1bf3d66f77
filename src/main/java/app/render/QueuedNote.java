package app.render;

/**
 * A sample decode job waiting in the synthesizer's queue: the decoder to run and the index of the
 * entry it belongs to. Lower indices are taken first. The static side hands out the player types.
 */
public final class QueuedNote implements Comparable<QueuedNote> {
   public int index;
   public FaceLink decoder;

   @Override
   public final int compareTo(QueuedNote other) {
      return Integer.compare(this.index, other.index);
   }

   public static ObjectInfo[] getInfoTable() {
      return ObjectInfo.values();
   }
}
