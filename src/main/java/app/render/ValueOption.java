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
    * Whether a reflection check waits for its reply; it stays queued for invokeReflective to take.
    */
   public static boolean isAvailable() {
      return (ReflectionEntries)MinimapDrawer.nodeList.removeFirst() != null;
   }
}
