package app.render;

/**
 * How a skeletal animation curve interpolates between keyframes; stored by code in the curve data.
 */
public final class Interpolation implements CodedEnum {
	public static final Interpolation field1617 = new Interpolation(0);
	public static final Interpolation field1608 = new Interpolation(1);
	public static final Interpolation field1618 = new Interpolation(2);
	public static final Interpolation field1610 = new Interpolation(3);
	public static final Interpolation field1611 = new Interpolation(4);
	public static final Interpolation field1613 = new Interpolation(5);
	public static final Interpolation field1607 = new Interpolation(6);
	public static final Interpolation field1614 = new Interpolation(7);
	public static final Interpolation field1615 = new Interpolation(8);
	public final int code;

	public Interpolation(int code) {
		this.code = code;
	}

	@Override
	public final int getCode() {
		return code;
	}
}
