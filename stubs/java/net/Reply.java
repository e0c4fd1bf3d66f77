// Stand-in for the HTTP client's response builder (package net): status line, headers and the
// exchange that produced it.
package net;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

   public int code;
   public String message;
   public final Map<String, String> headers = new LinkedHashMap<>();
   public Object call;
}
