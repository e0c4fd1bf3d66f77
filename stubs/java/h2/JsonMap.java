// Stand-in for the JSON reader's object (package h2); hands on to Android's org.json.JSONObject.
package h2;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMap {

   public final JSONObject map;

   public JsonMap() {
      this.map = new JSONObject();
   }

   public JsonMap(String text) throws JsonParseException {
      try {
         this.map = new JSONObject(text);
      } catch (JSONException e) {
         throw new JsonParseException(e.getMessage());
      }
   }

   public void put(String key, Object value) throws JsonParseException {
      try {
         map.put(key, value instanceof JsonList ? ((JsonList) value).array : value instanceof JsonMap ? ((JsonMap) value).map : value);
      } catch (JSONException e) {
         throw new JsonParseException(e.getMessage());
      }
   }

   public JsonList getList(String key) throws JsonParseException {
      try {
         return new JsonList(map.getJSONArray(key));
      } catch (JSONException e) {
         throw new JsonParseException(e.getMessage());
      }
   }

   @Override
   public String toString() {
      return map.toString();
   }
}
