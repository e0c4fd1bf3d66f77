// Stand-in for Play core's service connection request list (package reviewtasks): the task sources
// waiting on the service; a completed request leaves it under the lock.
package reviewtasks;

import java.util.HashSet;

import tasks.TaskSource;

public class PendingRequests {

   public final Object lock = new Object();
   public final HashSet<TaskSource> sources = new HashSet<>();
}
