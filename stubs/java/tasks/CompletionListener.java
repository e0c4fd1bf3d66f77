// Stand-in for the Play services tasks OnCompleteListener (package tasks): told when a task completes.
package tasks;

import app.render.Call;

public interface CompletionListener {

   void onComplete(Call task);
}
