// Stand-in for Kotlin's Sequence (package sequences): values handed out one by one by a fresh
// iterator.
package sequences;

import java.util.Iterator;

public interface ValueSequence {

   Iterator<Object> iterator();
}
