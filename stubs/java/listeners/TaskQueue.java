// Stand-in for the Play services tasks listener queue (package listeners): listeners waiting for
// a task to complete.
package listeners;

import java.util.ArrayDeque;

public class TaskQueue {

   public final ArrayDeque<Runnable> listeners = new ArrayDeque<>();
}
