// Stand-in for the fragment library's animation cancel listener (package cancel).
package cancel;

public interface CancelListener {

   void cancelAnimation();
}
