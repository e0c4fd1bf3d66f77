package app.render;

public final class LongNode extends LinkNode {

   public long value;

   public LongNode(long value) {
      this.value = value;
   }
}
