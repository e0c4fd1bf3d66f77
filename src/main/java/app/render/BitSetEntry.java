/*
 * Linked-list node pairing a BitSet with an int index.
 */
package app.render;

import java.util.BitSet;

public final class BitSetEntry extends LinkNode {
   public BitSet bits;
   public int index;
}
