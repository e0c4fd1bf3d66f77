// Stand-in for the Play services tasks error raised when a task is completed twice (package tasks).
package tasks;

public class TaskException extends IllegalStateException {

   public static int initMarker;

   public TaskException(String message, Throwable cause) {
      super(message, cause);
   }
}
