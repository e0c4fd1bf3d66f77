// Stand-in for the HTTP client's request (package net): URL, method and headers.
package net;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

   public final String url;
   public final String method;
   public final Map<String, String> headers = new LinkedHashMap<>();

   public Request(String url, String method) {
      this.url = url;
      this.method = method;
   }

   // Returns the value of a header of the request, or null when it is not set.
   public static String header(String name, Request request) {
      for (Map.Entry<String, String> entry : request.headers.entrySet()) {
         if (entry.getKey().equalsIgnoreCase(name)) {
            return entry.getValue();
         }
      }
      return null;
   }
}
