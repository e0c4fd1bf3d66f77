// Stand-in for Play core's connection task (package app.playcore): runs a request on the connector's thread.
package app.playcore;

import tasks.TaskSource;

public class ConnectorTask implements Runnable {

   public final ServiceConnector connector;
   public final TaskSource source;
   public final TaskSource resultSource;
   public final Runnable request;

   public ConnectorTask(ServiceConnector connector, TaskSource source, TaskSource resultSource, Runnable request) {
      this.connector = connector;
      this.source = source;
      this.resultSource = resultSource;
      this.request = request;
   }

   /** A request that throws fails its task instead of the connector's thread. */
   @Override
   public void run() {
      try {
         request.run();
      } catch (RuntimeException e) {
         resultSource.trySetError(e);
      }
   }
}
