// Stand-in for the iterator of Kotlin's DelimitedRangesSequence (package textsearch): walks the
// holder's input (primary) and hands out the ranges between the delimiters its matcher (secondary)
// finds, each as {start, end} with end exclusive; the last range runs to the end of the input.
package textsearch;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.compat.bridge.TaggedHolder;

public class DelimitedRangeIterator implements Iterator<Object> {

   private final CharSequence input;
   private final RangeMatcher matcher;
   private int start;
   private int searchFrom;
   private int[] next;
   private boolean done;

   public DelimitedRangeIterator(TaggedHolder holder) {
      input = (CharSequence) holder.primary;
      matcher = (RangeMatcher) holder.secondary;
   }

   @Override
   public boolean hasNext() {
      if (next == null && !done) {
         int[] match = searchFrom <= input.length() ? matcher.find(input, searchFrom) : null;
         if (match == null) {
            next = new int[] {start, input.length()};
            done = true;
         } else {
            next = new int[] {start, match[0]};
            start = match[0] + match[1];
            // An empty delimiter moves the search on by one, so it cannot match in place forever.
            searchFrom = match[1] == 0 ? start + 1 : start;
         }
      }
      return next != null;
   }

   @Override
   public Object next() {
      if (!hasNext()) {
         throw new NoSuchElementException();
      }
      int[] range = next;
      next = null;
      return range;
   }
}
