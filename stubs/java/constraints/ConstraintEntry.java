// Stand-in for the constraint layout library's ConstraintSet.Constraint (package constraints): the
// constraints of one view, by block. No attribute tables of the library are here, so each block
// keeps the attributes given for it by name.
package constraints;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class ConstraintEntry {

   public int viewId = -1;
   /** True for a ConstraintOverride, which changes only the attributes it names. */
   public boolean override;
   public final Layout layout = new Layout();
   public final Block propertySet = new Block();
   public final Block transform = new Block();
   public final Block motion = new Block();
   public final HashMap<String, String> customAttributes = new HashMap<>();

   /** From a Constraint, ConstraintOverride, Guideline or Barrier tag. */
   public ConstraintEntry(Context context, AttributeSet attrs, boolean override) {
      viewId = attrs.getIdAttributeResourceValue(-1);
      this.override = override;
      layout.fill(context, attrs);
   }

   /** From a laid-out child of a constraint layout. */
   public ConstraintEntry(View child) {
      viewId = child.getId();
      layout.params = child.getLayoutParams();
   }

   /** Attribute values by attribute name. */
   public static class Block {
      public final HashMap<String, String> values = new HashMap<>();

      public void fill(Context context, AttributeSet attrs) {
         for (int i = 0; i < attrs.getAttributeCount(); i++) {
            values.put(attrs.getAttributeName(i), attrs.getAttributeValue(i));
         }
      }
   }

   public static class Layout extends Block {
      public boolean isGuideline;
      /** 1 for a barrier. */
      public int helperType;
      public ViewGroup.LayoutParams params;
   }
}
