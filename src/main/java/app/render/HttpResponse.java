/*
 * Captures an HTTP response as its status code, header map and body text, and offers a
 * sentence-casing helper for strings.
 */
package app.render;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;

public final class HttpResponse {


   public static NodeTable logger;
   public final int statusCode;
   public final Map headers;
   public final String body;


   /**
    * Reads the response from the connection: statuses of 300 and above read the error stream, all
    * others the input stream.
    */
   public HttpResponse(HttpURLConnection response) throws IOException {
      this.statusCode = response.getResponseCode();
      response.getResponseMessage();
      this.headers = response.getHeaderFields();
      BufferedReader reader = null;
      StringBuilder bodyBuilder = new StringBuilder();
      InputStream iStream;
      if(this.statusCode >= 300) {
         iStream = response.getErrorStream();
      } else {
         iStream = response.getInputStream();
      }

      // A null stream leaves the body empty.
      if(iStream != null) {
         InputStreamReader parser = new InputStreamReader(iStream);
         reader = new BufferedReader(parser);

         try {
         String text;
         // readLine drops line breaks, so the lines of a multi-line body are joined with no
         // separator.
         while((text = reader.readLine()) != null) {
            bodyBuilder.append(text);
         }

         } finally {
            iStream.close();
         }
      }

      this.body = bodyBuilder.toString();
   }

   /**
    * Placeholder response with status 400, null headers and an empty body.
    */
   public HttpResponse() {
      this.statusCode = 400;
      this.headers = null;
      this.body = "";
   }

   public final Map getHeaders() {
      return this.headers;
   }

   /**
    * Title-cases the first letter of each sentence and any uppercase letter that starts a word,
    * lowercasing the rest of each word. E.g. "hello. WORLD" gives "Hello. World" and "foo-BAR"
    * gives "Foo-Bar".
    */
   public static String toSentenceCase(String str) {
      int len = str.length();
      char[] target = new char[len];
      // 0 = inside a word, 1 = after other characters, 2 = at the start of a sentence
      int state = 2;

      for(int i = 0; i < len; ++i) {
         char c = str.charAt(i);
         if(state == 0) {
            c = java.lang.Character.toLowerCase(c);
         } else if((state == 2 || java.lang.Character.isUpperCase(c)) && c != '\u00b5' && c != '\u0192') {
            c = java.lang.Character.toTitleCase(c);
         }

         if(java.lang.Character.isLetter(c)) {
            state = 0;
         } else if(c != '.' && c != '?' && c != '!') {
            // Spaces keep the sentence-start state, so a letter after ". " is still capitalised.
            if(!java.lang.Character.isSpaceChar(c) || state != 2) {
               state = 1;
            }
         } else {
            state = 2;
         }

         target[i] = c;
      }

      return new String(target);
   }
}
