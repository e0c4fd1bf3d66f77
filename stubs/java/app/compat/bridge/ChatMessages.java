// Stand-in for androidx core's font request callback executor (carried beside TaggedHolder as
// ChatMessages): runs the result callbacks on the handler's thread.
package app.compat.bridge;

import android.os.Handler;

import java.util.concurrent.Executor;

public class ChatMessages implements Executor {

   public final Handler handler;

   public ChatMessages(Handler handler) {
      this.handler = handler;
   }

   @Override
   public void execute(Runnable command) {
      handler.post(command);
   }
}
