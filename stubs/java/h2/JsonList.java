// Stand-in for the JSON reader's array (package h2); hands on to Android's org.json.JSONArray.
package h2;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonList {

   public final JSONArray array;

   public JsonList(JsonReader reader) throws JsonParseException {
      try {
         this.array = new JSONArray(reader.tokener);
      } catch (JSONException e) {
         throw new JsonParseException(e.getMessage());
      }
   }

   JsonList(JSONArray array) {
      this.array = array;
   }

   public double getDouble(int index) throws JsonParseException {
      try {
         return array.getDouble(index);
      } catch (JSONException e) {
         throw new JsonParseException(e.getMessage());
      }
   }
}
