// Stand-in for the layout library's constraint set (carried as layout.LayoutApplier): takes the
// constraints of a constraint layout's children.
package layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import constraints.ConstraintEntry;

import java.util.HashMap;

public class LayoutApplier {
	// Each child's constraints by its view id.
	public final HashMap<Integer, ConstraintEntry> constraints = new HashMap<>();

	/** One tag of a ConstraintSet XML: override is true for a ConstraintOverride. */
	public static ConstraintEntry fromAttributes(Context context, AttributeSet attrs, boolean override) {
		return new ConstraintEntry(context, attrs, override);
	}

	public void apply(ConstraintLayout layout) {
		constraints.clear();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			constraints.put(child.getId(), new ConstraintEntry(child));
		}
	}
}
