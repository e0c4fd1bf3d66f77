// Stand-in for Play core's review error codes (package app.reviewmodel): text and constant name per code.
package app.reviewmodel;

import java.util.HashMap;

public final class ReviewErrors {

   public static final HashMap<Integer, String> messages = new HashMap<Integer, String>();
   public static final HashMap<Integer, String> codeNames = new HashMap<Integer, String>();

   static {
      messages.put(-1, "The Play Store app is either not installed or not the official version.");
      codeNames.put(-1, "PLAY_STORE_NOT_FOUND");
   }
}
