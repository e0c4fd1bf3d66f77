// Stand-in for the TrueType library's table tags (carried as fontfile.TableType): each tag's four
// characters as a big-endian int, as a table directory holds them.
package fontfile;

public final class TableType {
	public static final int TYPE_B = tag("EBSC");
	public static final int TYPE_C = tag("head");
	public static final int TYPE_D = tag("hhea");
	public static final int TYPE_E = tag("hmtx");
	public static final int TYPE_F = tag("maxp");
	public static final int TYPE_G = tag("cmap");
	public static final int TYPE_H = tag("OS/2");
	public static final int TYPE_I = tag("post");
	public static final int TYPE_J = tag("prep");
	public static final int TYPE_L = tag("glyf");
	public static final int TYPE_M = tag("loca");
	public static final int TYPE_N = tag("cvt ");
	public static final int TYPE_P = tag("EBDT");
	public static final int TYPE_Q = tag("EBLC");
	public static final int TYPE_R = tag("fpgm");
	public static final int TYPE_S = tag("name");
	public static final int TYPE_V = tag("hdmx");
	public static final int TYPE_A_ALT = tag("bhed");
	public static final int TYPE_B_ALT = tag("bdat");
	public static final int TYPE_C_ALT = tag("bloc");

	private static int tag(String name) {
		return name.charAt(0) << 24 | name.charAt(1) << 16 | name.charAt(2) << 8 | name.charAt(3);
	}
}
