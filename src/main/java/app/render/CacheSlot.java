/*
 * Mutable slot record chained through next; state and value are volatile.
 */
package app.render;

public final class CacheSlot {
   public volatile int state;
   public Object key;
   public volatile Object value;
   public CacheSlot next;
   public int index;
   public int count;
}
