package app.render;

public final class ValueOption extends TimedTask {

   public final int value;
   public static int count;

   public ValueOption(String name, int value) {
      super(name);
      this.value = value;
   }

   @Override
   public final int getKind() {
      return 0;
   }

   @Override
   public final int getIndex() {
      return this.value;
   }

   /**
    * Polling removes the first node, so each call consumes one entry. Returns true only if a node
    * was there.
    */
   public static boolean isAvailable() {
      return (ReflectionEntries)MinimapDrawer.nodeList.pollFirst() != null;
   }
}
