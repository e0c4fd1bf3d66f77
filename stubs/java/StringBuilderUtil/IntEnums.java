// Stand-in for the int-enum helper of androidx fragment's shrunk code: enum states kept as ints
// from 1 (REMOVED, VISIBLE, GONE, INVISIBLE = 1..4), 0 standing for null.
package StringBuilderUtil;

public final class IntEnums {

	// The ordinal of a state code; a null state (0) throws as a switch on a null enum would.
	public static int ordinal(int state) {
		if (state == 0) {
			throw new NullPointerException();
		}
		return state - 1;
	}
}
