// Stand-in for the Play services tasks error that carries a task's failure (package errors).
package errors;

public class WrappedException extends RuntimeException {

   public WrappedException(Throwable cause) {
      super(cause);
   }
}
