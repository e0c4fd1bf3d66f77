package app.util;

/**
 * Null checks with the name of the checked value in the message.
 */
public final class Objects2 {

   public static void checkNotNull(Object value, String name) {
      if (value == null) {
         throw new NullPointerException(name + " == null");
      }
   }
}
