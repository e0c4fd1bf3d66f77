// Stand-in for the delimiter search of Kotlin's text splitting (package textsearch).
package textsearch;

public interface RangeMatcher {

   /** The next delimiter at or after from, as {index, length}, or null when there is none. */
   int[] find(CharSequence input, int from);
}
