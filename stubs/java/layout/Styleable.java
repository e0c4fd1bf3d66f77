// Stand-in for the layout library's styleable attributes of a constraint state (carried as
// layout.Styleable): index 0 the state's id, index 1 the layout holding its constraints (here the
// framework's layout attribute). Kept in ascending order, as obtainStyledAttributes needs.
package layout;

public final class Styleable {
	public static final int[] attributes = {android.R.attr.id, android.R.attr.layout};
}
