/*
 * Seventeen fixed coded constants: getCode returns index, which runs 0 to 16 in declaration order,
 * and value is a second number stored alongside it.
 */
package app.render;

public final class Kind implements CodedEnum {
	public final int index;
	public static SceneKey decoder;
	public static final Kind KIND_0 = new Kind(0, -1);
	public static final Kind KIND_1 = new Kind(1, 0);
	public static final Kind KIND_2 = new Kind(2, 1);
	public static final Kind KIND_3 = new Kind(3, 2);
	public static final Kind KIND_4 = new Kind(4, 3);
	public static final Kind KIND_5 = new Kind(5, 4);
	public static final Kind KIND_6 = new Kind(6, 5);
	public static final Kind KIND_7 = new Kind(7, 6);
	public static final Kind KIND_8 = new Kind(8, 7);
	public static final Kind KIND_9 = new Kind(9, 8);
	public static final Kind KIND_10 = new Kind(10, 0);
	public static final Kind KIND_11 = new Kind(11, 1);
	public static final Kind KIND_12 = new Kind(12, 2);
	public static final Kind KIND_13 = new Kind(13, 3);
	public static final Kind KIND_14 = new Kind(14, 4);
	public static final Kind KIND_15 = new Kind(15, 5);
	public static final Kind KIND_16 = new Kind(16, 0);
	/**
	 * Not unique: KIND_1, KIND_10 and KIND_16 all hold 0, and only KIND_0 holds -1.
	 */
	public final int value;

	public Kind(int index, int value) {
		this.index = index;
		this.value = value;
	}

	@Override
	public int getCode() {
		// The code is the index, not value, so it is unique per constant.
		return index;
	}


}
