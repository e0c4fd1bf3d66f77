package app.render;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a NodeList2 from next up to its sentinel; remove unlinks the node last returned.
 */
public final class NodeIterator implements Iterator {
   public final int kind;
   public NodeList2 list;
   public LinkNode next;
   public LinkNode last;

   public NodeIterator(int kind) {
      this.kind = kind;
   }

   @Override
   public final boolean hasNext() {
      return this.next != this.list.sentinel;
   }

   @Override
   public final Object next() {
      LinkNode node = this.next;
      if (node == this.list.sentinel) {
         throw new NoSuchElementException();
      }

      this.next = node.next;
      this.last = node;
      return node;
   }

   @Override
   public final void remove() {
      // Only after a next(); a second call finds last null and fails.
      if (this.last == null) {
         throw new IllegalStateException();
      }

      this.last.unlink();
      this.last = null;
   }
}
