// Stand-in for the layout library's constraint set (carried as layout.LayoutApplier): takes the
// constraints of a constraint layout's children.
package layout;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.HashMap;

public class LayoutApplier {
	// Each child's layout parameters by its view id.
	public final HashMap<Integer, ViewGroup.LayoutParams> constraints = new HashMap<>();

	public void apply(ConstraintLayout layout) {
		constraints.clear();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			constraints.put(child.getId(), child.getLayoutParams());
		}
	}
}
