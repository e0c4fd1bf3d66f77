/*
 * Linked-list node boxing one int; getIntValue reads these back from attributes.
 */
package app.render;

public final class IntNode extends LinkNode {
   public int value;

   public IntNode(int value) {
      this.value = value;
   }
}
