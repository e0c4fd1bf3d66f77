/*
 * Nine coded constants whose codes run from 0 to 8 in declaration order, returned by getCode.
 */
package app.render;


public enum Stance implements CodedEnum {

	CODE_0(0),
	CODE_1(1),
	CODE_2(2),
	CODE_3(3),
	CODE_4(4),
	CODE_5(5),
	CODE_6(6),
	CODE_7(7),
	CODE_8(8);

	public static Protocol registry;

	public final int code;

	private Stance(int code) {
		this.code = code;
	}

	@Override
	public final int getCode() {
		return code;
	}
}
