// Stand-in for the Play services Tasks helper (package app.tasks): its main-thread executor.
package app.tasks;

import app.common.MainThreadExecutor;

public final class Tasks {

   public static final MainThreadExecutor mainExecutor = new MainThreadExecutor();
}
