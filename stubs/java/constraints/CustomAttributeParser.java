// Stand-in for the constraint layout library's ConstraintAttribute parser (package constraints):
// reads a CustomAttribute or CustomMethod tag into the constraint's custom attributes.
package constraints;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class CustomAttributeParser {

   /** The tag's attributeName (or methodName) keys the value of its other attribute. */
   public static void parse(Context context, XmlPullParser parser, HashMap<String, String> customAttributes) {
      AttributeSet attrs = Xml.asAttributeSet(parser);
      String name = null;
      String value = null;
      for (int i = 0; i < attrs.getAttributeCount(); i++) {
         String attribute = attrs.getAttributeName(i);
         if (attribute.equals("attributeName") || attribute.equals("methodName")) {
            name = attrs.getAttributeValue(i);
         } else {
            value = attrs.getAttributeValue(i);
         }
      }
      if (name != null) {
         customAttributes.put(name, value);
      }
   }
}
