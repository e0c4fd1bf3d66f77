// Stand-in for Play core's logger (package app.playcore): messages under the "PlayCore" log tag.
package app.playcore;

import android.util.Log;

import java.util.Locale;

public class PlayLogger {

   public final String prefix;

   public PlayLogger(String name) {
      this.prefix = name + " : ";
   }

   public void info(String message, Object[] args) {
      if (Log.isLoggable("PlayCore", Log.INFO)) {
         Log.i("PlayCore", format(prefix, message, args));
      }
   }

   public static String format(String prefix, String message, Object[] args) {
      return prefix + (args.length == 0 ? message : String.format(Locale.US, message, args));
   }
}
