// Stand-in for the JSON reader's parse error (package h2 of the carried JSON library).
package h2;

public class JsonParseException extends Exception {

   public JsonParseException(String message) {
      super(message);
   }
}
