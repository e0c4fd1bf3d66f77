// Stand-in for the TrueType library's int-coded enums (carried as enums.Codes), here the glyph
// location format: ids 1 (short offsets) and 2 (long offsets), stored in a font as 0 and 1.
package enums;

public final class Codes {
	// The ids of an enum of count members: 1 to count.
	public static int[] candidates(int count) {
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = i + 1;
		}
		return ids;
	}

	// The code a font stores for an id.
	public static int codeOf(int id) {
		return id - 1;
	}
}
