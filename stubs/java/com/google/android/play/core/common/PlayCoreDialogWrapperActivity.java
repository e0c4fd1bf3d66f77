// Stand-in for Play core's dialog wrapper activity, which shows the Play Store's review dialog. The
// Play Store is not here: the activity tells the result receiver at once that the flow ended, and
// closes.
package com.google.android.play.core.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class PlayCoreDialogWrapperActivity extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
      if (receiver != null) {
         receiver.send(RESULT_CANCELED, null);
      }
      finish();
   }
}
