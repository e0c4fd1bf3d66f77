// Stand-in for the image I/O library's message catalog (package messages): error texts by key. No
// catalog is bundled here, so a key stands for its own text, as the library does when its bundle
// is missing.
package messages;

public class MessageCatalog {

   public static String getString(String key) {
      return key;
   }
}
