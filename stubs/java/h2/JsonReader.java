// Stand-in for the JSON reader's tokenizer (package h2); hands on to Android's org.json.JSONTokener.
package h2;

import org.json.JSONTokener;

public class JsonReader {

   public final JSONTokener tokener;

   public JsonReader(String text) {
      this.tokener = new JSONTokener(text);
   }
}
